/*
 * Shows cart entries in a list, one row per CartContentData, with title, price, image, up to two
 * tag badges and plus and minus buttons. The plus button passes the entry's goods fields to
 * Config.cacheAddOrder and raises the entry's own number. The minus button calls
 * Config.cacheRemoveOrder, lowers the number and drops the entry from the backing list once it
 * reaches zero. After either click, a broadcast with action cart_info_of_changes carries
 * Config.getCachedTotalPrice as a string to any receiver registered for that action. The list
 * passed to the constructor is the one edited, so the caller's list loses the same entries.
 */
package com.dalvivia.dalvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivia.dalvivia.AsyncImageLoader;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.CartContentData;

import java.util.ArrayList;

public class CartListAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference and shortened in place when an entry's quantity drops to
     * zero.
     */
    private ArrayList<CartContentData> contentList;
    private Context context;
    private AsyncImageLoader imageLoader;

    public CartListAdapter(Context context, ArrayList<CartContentData> contentList) {
        this.context = context;
        this.contentList = contentList;
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int i) {
        return contentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an entry's id changes after an earlier entry is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its image view cached in the holder. The other views
        // are looked up again on every bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shopping_cart_item, null);
            viewHolder.img = (ImageView) view.findViewById(R.id.cart_item_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        TextView title = (TextView) view.findViewById(R.id.cart_item_title);
        TextView price = (TextView) view.findViewById(R.id.cart_item_price);
        ImageView tag_img1 = (ImageView) view.findViewById(R.id.goods_tag_img1);
        ImageView tag_img2 = (ImageView) view.findViewById(R.id.goods_tag_img2);
        // Captured once per bind so the click handler can pass it to the cache calls.
        final int item_id = contentList.get(position).goodData.id;
        final Button add = (Button) view.findViewById(R.id.cart_item_add);
        // The plus button doubles as the quantity label, e.g. number 3 shows "+   3".
        add.setText("+   " + contentList.get(position).number);
        final Button minus = (Button) view.findViewById(R.id.cart_item_minus);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cart_item_add:
                        Config.cacheAddOrder(context,
                                item_id,
                                contentList.get(position).goodData.title,
                                contentList.get(position).goodData.price,
                                contentList.get(position).goodData.priceDouble,
                                contentList.get(position).goodData.imgURL,
                                contentList.get(position).goodData.tag1,
                                contentList.get(position).goodData.tag2
                                );
                        // Pre-increment, so the label shows the new count: number 2 becomes 3 and
                        // the label reads "+   3".
                        add.setText("+   " + ++contentList.get(position).number);
                        break;
                    case R.id.cart_item_minus:
                        Config.cacheRemoveOrder(context, item_id, contentList.get(position).goodData.priceDouble);
                        // Decrement before the check. From 1 the quantity becomes 0 and the entry
                        // is removed, and notifyDataSetChanged rebinds the rows, since every later
                        // entry shifts down one position. From 4 it becomes 3 and only the label
                        // changes.
                        int quantity = --contentList.get(position).number;
                        if (quantity == 0) {
                            contentList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            add.setText("+   " + quantity);
                        }
                        break;
                }

                // Runs after either branch, so the total price is read after the cache has been
                // updated.
                Intent intent = new Intent();
                intent.putExtra("data", "" + Config.getCachedTotalPrice(context));
                intent.setAction("cart_info_of_changes");
                context.sendBroadcast(intent);
            }
        };
        add.setOnClickListener(listener);
        minus.setOnClickListener(listener);

        title.setText(contentList.get(position).goodData.title);
        price.setText(contentList.get(position).goodData.price);
        // The tag records which URL this image view is bound to, and the default image is shown
        // until a bitmap is available.
        viewHolder.img.setTag(contentList.get(position).goodData.imgURL);
        viewHolder.img.setImageResource(R.mipmap.user_image);
        // A null or empty URL skips loading and keeps the default image.
        if (!TextUtils.isEmpty(contentList.get(position).goodData.imgURL)) {
            Bitmap bitmap = imageLoader.loadImage(viewHolder.img, contentList.get(position).goodData.imgURL);
            if (bitmap != null) {
                viewHolder.img.setImageBitmap(bitmap);
            }
        }
        // tag2 is only read when tag1 is present. A null tag1 hides both badges.
        if (contentList.get(position).goodData.tag1 == null) {
            tag_img1.setVisibility(View.INVISIBLE);
            tag_img2.setVisibility(View.INVISIBLE);
        } else {
            setTagImage(contentList.get(position).goodData.tag1, tag_img1);
            if (contentList.get(position).goodData.tag2 == null) {
                tag_img2.setVisibility(View.INVISIBLE);
            } else {
                setTagImage(contentList.get(position).goodData.tag2, tag_img2);
            }
        }

        return view;
    }

    /**
     * Makes the badge visible, then picks the drawable by the tag's value. A value that matches no
     * case leaves whatever image the view already had.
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
    }
