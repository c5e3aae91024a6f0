/*
 * Binds recipes to rows that show the recipe text with its goods' price and image, plus add and
 * remove buttons that edit the cached order for that goods id through Config. Each bind reads the
 * cached quantity to set the add label and the remove button's visibility, and marks zero stock as
 * sold out. Each click updates the cache and relabels the buttons from the new cached count. It
 * then broadcasts the cart total under the action cart_info_of_changes.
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
import com.dalvivia.dalvivia.data.RecipeData;

import java.util.ArrayList;

public class RecipeListAdapter extends BaseAdapter {
	ArrayList<RecipeData> itemList;
	Context context;
	private AsyncImageLoader imageLoader;

	public RecipeListAdapter(Context context, ArrayList<RecipeData> itemList) {
		this.itemList = itemList;
		this.context = context;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.recipe_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.recipe_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The price, image, id and stock come from the recipe's goods item, not from the recipe
		// itself.
		final RecipeData item = itemList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.recipe_item_title);
		TextView slogan = (TextView) convertView.findViewById(R.id.recipe_item_slogan);
		TextView description = (TextView) convertView.findViewById(R.id.recipe_item_description);
		TextView price = (TextView) convertView.findViewById(R.id.recipe_item_price);
		title.setText(item.title);
		slogan.setText(item.slogan);
		description.setText(item.description);
		price.setText(item.item.price);

		holder.img.setTag(item.item.imgURL);
		// The placeholder clears a reused row's old picture unless the loader returns a bitmap at
		// once.
		holder.img.setImageResource(R.mipmap.user_image);
		if (!TextUtils.isEmpty(item.item.imgURL)) {
			Bitmap bitmap = imageLoader.loadImage(holder.img, item.item.imgURL);
			if (bitmap != null) {
				holder.img.setImageBitmap(bitmap);
			}
		}

		final Button add = (Button) convertView.findViewById(R.id.recipe_item_add);
		final Button remove = (Button) convertView.findViewById(R.id.recipe_item_remove);

		final int goods_id = item.item.id;
		// The label and the remove button follow the cached quantity on each bind, so a reused
		// row does not keep another recipe's count.
		int goods_quantity = Config.getCachedOrder(context, goods_id).number;
		if (goods_quantity > 0) {
			remove.setVisibility(View.VISIBLE);
			add.setText("+   " + goods_quantity);
		} else {
			remove.setVisibility(View.INVISIBLE);
			add.setText(R.string.add);
		}
		// Only a stock of exactly zero marks the item as sold out; a reused row that showed a
		// sold-out item gets back the enabled button with the look it shares with remove.
		if (item.item.storage == 0) {
			add.setText("售  罄");
			add.setEnabled(false);
			add.setTextColor(context.getResources().getColor(R.color.outOfStorage));
			add.setBackgroundResource(R.drawable.sold_out_border);
		} else {
			add.setEnabled(true);
			add.setTextColor(remove.getTextColors());
			// newDrawable gives add its own copy built from remove's shared state, so the two
			// buttons do not hold one Drawable object.
			add.setBackground(remove.getBackground().getConstantState().newDrawable());
		}
		// One listener serves both buttons and tells them apart by view id. It is rebuilt on each
		// bind, so it captures this row's goods id and buttons rather than a previous row's.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.recipe_item_add:
					remove.setVisibility(View.VISIBLE);
					Config.cacheAddOrder(context, goods_id, 
							item.item.title, 
							item.item.price,
							item.item.priceDouble, 
							item.item.imgURL, 
							item.item.tag1, 
							item.item.tag2);
					// The label reads the count back from the cache after adding, rather than
					// counting locally.
					add.setText("+   " + Config.getCachedOrder(context, goods_id).number);
					break;
				case R.id.recipe_item_remove:
					Config.cacheRemoveOrder(context, goods_id, item.item.priceDouble);
					int quantity = Config.getCachedOrder(context, goods_id).number;
					if (quantity == 0) {
						remove.setVisibility(View.GONE);
						add.setText(R.string.add);
					}
					else {
						add.setText("+   " + quantity);
					}
				}
				// Sent after a click on either button, carrying the new cached total as a string
				// in the data extra.
				Intent intent = new Intent();
				intent.putExtra("data", "" + Config.getCachedTotalPrice(context));  
				intent.setAction("cart_info_of_changes");  
				context.sendBroadcast(intent);
			}
		};

		add.setOnClickListener(listener);
		remove.setOnClickListener(listener);
		return convertView;
	}

	/**
	 * Within this class this inner holder is the one used, in place of the package-level
	 * ViewHolder of the same name.
	 */
	class ViewHolder {
		ImageView img;
	}
}
