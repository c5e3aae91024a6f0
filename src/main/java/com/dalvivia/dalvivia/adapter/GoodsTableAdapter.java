/*
 * Lays out goods two per row: row i shows the goods at index 2i on the left and 2i+1 on the right,
 * and a lone last item leaves the right half invisible. Each half is filled by showItem, which
 * sets text, tag badges and add and remove buttons backed by the Config order cache, and opens
 * ItemDetail for that item when tapped. Images are loaded through AsyncImageLoader and made square
 * once the view is measured, through setViewHeightByWidth. The row count is worked out once, in
 * the constructor, from the list size at that time.
 */
package com.dalvivia.dalvivia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivia.dalvivia.AsyncImageLoader;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.act.ItemDetail;
import com.dalvivia.dalvivia.data.GoodsData;

import java.util.ArrayList;

public class GoodsTableAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<GoodsData> goodsList;
    private AsyncImageLoader imageLoader;
    /**
     * Row count, half the goods rounded up: 4 goods give 4/2 = 2 rows, 5 goods give 5/2+1 = 3
     * rows. It is not recomputed if goodsList changes later.
     */
    private int size;
    private boolean isOdd;

    public GoodsTableAdapter(Context context, ArrayList<GoodsData> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        imageLoader = new AsyncImageLoader(context);
        if (goodsList.size() % 2 == 0) {
            size = goodsList.size() / 2;
            isOdd = false;
        } else {
            size = goodsList.size() / 2 + 1;
            isOdd = true;
        }
        System.out.println("size" + size);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns the left item of the row, the one at index 2i.
        return goodsList.get(i * 2);
    }

    @Override
    public long getItemId(int i) {
        // The left item's list index, e.g. row 2 gives 4.
        return i * 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new holder and row are built on every call and the passed view is not used, so no
        // styling carries over from an earlier bind.
        ViewHolder viewHolder = new ViewHolder();
        view = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goods_table_line, null);

        RelativeLayout leftItem = (RelativeLayout) view.findViewById(R.id.goods_table_item_left);
        RelativeLayout rightItem = (RelativeLayout) view.findViewById(R.id.goods_table_item_right);
        viewHolder.leftImg = (ImageView) leftItem.findViewById(R.id.goods_image);
        viewHolder.rightImg = (ImageView) rightItem.findViewById(R.id.goods_image);
        view.setTag(viewHolder);

        // Each row has a left item, because the row count never exceeds half the list rounded up.
        GoodsData leftGoods = goodsList.get(position * 2);
        viewHolder.leftImg.setTag(leftGoods.imgURL);
        if (!TextUtils.isEmpty(leftGoods.imgURL)) {
            Bitmap bitmap = imageLoader.loadImage(viewHolder.leftImg, leftGoods.imgURL);
            if (bitmap != null && viewHolder.leftImg.getTag().equals(leftGoods.imgURL)) {
                viewHolder.leftImg.setImageBitmap(bitmap);
            }
        }
        setViewHeightByWidth(viewHolder.leftImg);
        showItem(leftItem, leftGoods);

        // With 5 goods, row 2 has left index 4 and right index 5. Since 5 is not less than 5, the
        // right half is hidden.
        if (position * 2 + 1 < goodsList.size()) {
            GoodsData rightGoods = goodsList.get(position * 2 + 1);
            viewHolder.rightImg.setTag(rightGoods.imgURL);
            if (!TextUtils.isEmpty(rightGoods.imgURL)) {
                Bitmap bitmap = imageLoader.loadImage(viewHolder.rightImg, rightGoods.imgURL);
                if (bitmap != null && viewHolder.rightImg.getTag().equals(rightGoods.imgURL)) {
                    viewHolder.rightImg.setImageBitmap(bitmap);
                }
            }
            setViewHeightByWidth(viewHolder.rightImg);
            showItem(rightItem, rightGoods);
        } else {
            rightItem.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Makes the view as tall as it is wide. Its width is only known after layout, so the height is
     * set from a one-shot pre-draw listener.
     */
    public static void setViewHeightByWidth(final View view) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // At pre-draw the width is measured: 240 px wide gives a height of 240 px.
                int width  = view.getMeasuredWidth();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = width;
                view.setLayoutParams(lp);
                ViewTreeObserver vto = view.getViewTreeObserver();
                // The listener removes itself so it runs once rather than before every frame.
                // Returning true lets this draw go ahead.
                vto.removeOnPreDrawListener(this);
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    /**
     * Fills one half of a row with the item's text, badges and buttons, and wires the add, remove
     * and detail-opening clicks.
     */
    private void showItem(RelativeLayout itemLayout, final GoodsData item) {
        TextView title = (TextView) itemLayout.findViewById(R.id.goods_title);
        TextView price = (TextView) itemLayout.findViewById(R.id.goods_price);
        TextView specification = (TextView) itemLayout.findViewById(R.id.goods_specifications);
        ImageView tag_img1 = (ImageView) itemLayout.findViewById(R.id.goods_tag_img1);
        ImageView tag_img2 = (ImageView) itemLayout.findViewById(R.id.goods_tag_img2);

        title.setText(item.title);
        price.setText(item.price);
        specification.setText(item.specification);
        // tag2 is only read when tag1 is present. A null tag1 hides both badges.
        if (item.tag1 == null) {
            tag_img1.setVisibility(View.INVISIBLE);
            tag_img2.setVisibility(View.INVISIBLE);
        } else {
            setTagImage(item.tag1, tag_img1);
            if (item.tag2 == null) {
                tag_img2.setVisibility(View.INVISIBLE);
            } else {
                setTagImage(item.tag2, tag_img2);
            }
        }

        final Button add = (Button) itemLayout.findViewById(R.id.goods_add);
        final Button remove = (Button) itemLayout.findViewById(R.id.goods_remove);
        final int goods_id = item.id;
        // The count comes from the cache, so the buttons match what was added earlier, e.g. 3
        // cached units show "+   3" with the remove button visible.
        int goods_quantity = Config.getCachedOrder(context, goods_id).number;
        if (goods_quantity > 0) {
            remove.setVisibility(View.VISIBLE);
            add.setText("+   " + goods_quantity);
        } else {
            remove.setVisibility(View.INVISIBLE);
            add.setText(R.string.add);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.goods_add:
                        // Shown before the cache call, so the first add also reveals the remove
                        // button.
                        remove.setVisibility(View.VISIBLE);
                        Config.cacheAddOrder(context,
                                goods_id,
                                item.title,
                                item.price,
                                item.priceDouble,
                                item.imgURL,
                                item.tag1,
                                item.tag2
                                );
                        add.setText("+   " + Config.getCachedOrder(context, goods_id).number);
                        break;
                    case R.id.goods_remove:
                        Config.cacheRemoveOrder(context, goods_id, item.priceDouble);
                        // Re-read after removal. At zero the remove button becomes GONE, which
                        // frees its space, and the add text returns.
                        int quantity = Config.getCachedOrder(context, goods_id).number;
                        if (quantity == 0) {
                            remove.setVisibility(View.GONE);
                            add.setText(R.string.add);
                        } else {
                            add.setText("+   " + quantity);
                        }
                        break;
                }
                // Sent after either branch, so receivers get the total as it stands after this
                // click.
                Intent intent = new Intent();
                intent.putExtra("data", "" + Config.getCachedTotalPrice(context));
                intent.setAction("cart_info_of_changes");
                context.sendBroadcast(intent);
            }
        };
        add.setOnClickListener(listener);
        remove.setOnClickListener(listener);

        // No branch restores the normal style here. Each row is inflated fresh, so none is left
        // over from an earlier bind.
        if (item.storage == 0) {
            add.setText("售  罄");
            add.setEnabled(false);
            add.setTextColor(context.getResources().getColor(R.color.outOfStorage));
            add.setBackgroundResource(R.drawable.sold_out_border);
        }

        // The goods id is stored as the layout's view id, and the click handler reads it back from
        // v.getId().
        itemLayout.setId(item.id);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);

                // The context is cast to Activity to start ItemDetail with request code 1, so this
                // adapter must be built with an Activity.
                Intent gotoItemDetail = new Intent(context, ItemDetail.class);
                gotoItemDetail.putExtras(bundle);
                ((Activity)context).startActivityForResult(gotoItemDetail, 1);
            }
        });
    }

    /**
     * Makes the badge visible, then picks the drawable by the tag's value. A value that matches no
     * case leaves the image the layout gave it.
     */
    private void setTagImage(String tag, ImageView tag_img) {
        tag_img.setVisibility(View.VISIBLE);
        switch (tag) {
            case "isnew":
                tag_img.setImageResource(R.mipmap.isnew);
                break;
            case "discount":
                tag_img.setImageResource(R.mipmap.discount2);
                break;
            case "getfree1":
                tag_img.setImageResource(R.mipmap.getfreeone);
                break;
            case "getfree":
                tag_img.setImageResource(R.mipmap.getfreetwo);
                break;
            case "getfree1of2":
                tag_img.setImageResource(R.mipmap.getfree1of2);
                break;
        }
    }
        /**
         * Holds the two image views of a two-item row.
         */
        static class ViewHolder{
            ImageView leftImg;
            ImageView rightImg;
        }
    }
