/*
 * Lists goods for sale, one row per GoodsData, and lets the user add or remove units of each item.
 * The quantity shown comes from Config.getCachedOrder, not from the row's data, and it is read
 * again after each cacheAddOrder or cacheRemoveOrder call so the label follows the cache. Each
 * click then broadcasts cart_info_of_changes with the cached total price as a string. An item with
 * zero storage gets a disabled, sold-out add button.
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
import com.dalvivia.dalvivia.data.GoodsData;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and held by reference, so code outside the adapter can read or change the goods
     * shown.
     */
    public ArrayList<GoodsData> goodsList;
    private AsyncImageLoader imageLoader;

    public GoodsListAdapter(Context context, ArrayList<GoodsData> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        imageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int i) {
        return goodsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only new rows are inflated and have their image view cached. The text views and buttons
        // are looked up again on each bind.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goods_list_item, null);
            viewHolder.img = (ImageView) view.findViewById(R.id.goods_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Final so the click handler keeps the item bound at this call.
        final GoodsData item = goodsList.get(position);

        TextView title = (TextView) view.findViewById(R.id.goods_title);
        TextView text = (TextView) view.findViewById(R.id.goods_text);
        TextView price = (TextView) view.findViewById(R.id.goods_price);
        viewHolder.img.setTag(item.imgURL);
        viewHolder.img.setImageResource(R.mipmap.placeholder);
        if (!TextUtils.isEmpty(item.imgURL)) {
            Bitmap bitmap = imageLoader.loadImage(viewHolder.img, item.imgURL);
            // The returned bitmap is only shown while the view's tag still equals this item's URL.
            if (bitmap != null && viewHolder.img.getTag().equals(item.imgURL)) {
                viewHolder.img.setImageBitmap(bitmap);
            }
        }

        final Button add = (Button) view.findViewById(R.id.goods_add);
        final Button remove = (Button) view.findViewById(R.id.goods_remove);
        final int goods_id = item.id;
        // Starts from the cache, not the row, so a row rebound after scrolling shows the current
        // count: 2 cached units show "+   2" with the remove button visible, and 0 shows the plain
        // add text with it hidden.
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
                        // Reads the count back from the cache instead of adding one locally.
                        add.setText("+   " + Config.getCachedOrder(context, goods_id).number);
                        break;
                    case R.id.goods_remove:
                        Config.cacheRemoveOrder(context, goods_id, item.priceDouble);
                        // Re-read after removal. At zero the remove button becomes GONE, which
                        // frees its space, while the initial bind uses INVISIBLE, which keeps it.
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


        title.setText(item.title);
        text.setText(item.text);
        price.setText(item.price);
        // This check runs after the quantity label is set, so a zero-stock item shows the sold-out
        // text even if it is already in the cart. A recycled row that showed a sold-out item gets
        // back the enabled button with the look it shares with the remove button.
        if (item.storage == 0) {
            add.setText("售  罄");
            add.setEnabled(false);
            add.setTextColor(context.getResources().getColor(R.color.outOfStorage));
            add.setBackgroundResource(R.drawable.sold_out_border);
        } else {
            add.setEnabled(true);
            add.setTextColor(remove.getTextColors());
            add.setBackground(remove.getBackground().getConstantState().newDrawable());
        }
        return view;
    }
}
