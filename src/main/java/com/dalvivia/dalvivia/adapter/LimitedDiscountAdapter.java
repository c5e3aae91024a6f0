/*
 * Binds limited-time discount goods to list rows with a square image, title, discount, price,
 * status line and buy button. New-user-only items always get a disabled button. For the rest,
 * getView compares the server's current time (the local clock plus timeDiff) with the item's start
 * and end. It shows a countdown and enables buying only while the sale runs, then disables the
 * button if stock is zero or less. An enabled button caches the item as an order and opens
 * MainActivity on its cart fragment.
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
import android.widget.TextView;

import com.dalvivia.dalvivia.AsyncImageLoader;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.DateUtils;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.data.LimitedDiscountGoodsData;

import java.util.ArrayList;

public class LimitedDiscountAdapter extends BaseAdapter {
	Context context;
	ArrayList<LimitedDiscountGoodsData> limitedDiscountList;
	private AsyncImageLoader imageLoader;
	/**
	 * Added to the local clock in getView; it shares the unit of the DateUtils stamps, which the
	 * countdown math treats as seconds.
	 */
	long timeDiff;//服务器时间与本地时间差

	public LimitedDiscountAdapter(Context context,
			ArrayList<LimitedDiscountGoodsData> limitedDiscountList,
			long timeDiff) {
		this.context = context;
		this.limitedDiscountList = limitedDiscountList;
		imageLoader = new AsyncImageLoader(context);
		this.timeDiff = timeDiff;
	}

	@Override
	public int getCount() {
		return limitedDiscountList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.limitedDiscountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LimitedDiscountGoodsData item = limitedDiscountList.get(position);
		ViewHolder holder;
		// Only the image is kept in the ViewHolder tag; the other views are looked up again on
		// every bind.
		if (convertView == null) {

			holder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.limited_discount_list_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.discount_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img.setTag(item.imgURL);
		// The placeholder goes in first, so a reused row does not keep the previous item's picture
		// when the loader returns no bitmap at once.
		holder.img.setImageResource(R.mipmap.user_image);
		if (!TextUtils.isEmpty(item.imgURL)) {
			Bitmap bitmap = imageLoader.loadImage(holder.img, item.imgURL);
			if (bitmap != null) {
				holder.img.setImageBitmap(bitmap);
			}
		}

		setViewHeightByWidth(holder.img);

		TextView title = (TextView) convertView.findViewById(R.id.discount_title);
		TextView status = (TextView) convertView.findViewById(R.id.discount_status);
		TextView discount = (TextView) convertView.findViewById(R.id.discount_discount);
		TextView price = (TextView) convertView.findViewById(R.id.discount_price);
		Button discountButton = (Button) convertView.findViewById(R.id.discount_button);
		
		title.setText(item.title);
		discount.setText(item.discount + "折");
		price.setText(item.price);
		if (item.newUserOnly == true) {
			status.setText("");
			discountButton.setText("新用户专享");
			discountButton.setTextColor(context.getResources().getColor(R.color.discount_disabled_button));
			discountButton.setEnabled(false);
		} else {
			long startStamp = DateUtils.getStringToDate(item.startTime);
			long endStamp = DateUtils.getStringToDate(item.endTime);
			long presentTimeStamp = timeDiff + DateUtils.getLocalTime(); 
			
			// The end is tested first, so a sale counts as over once its end is reached, whatever
			// its start.
			if (endStamp <= presentTimeStamp) {
				status.setText("活动已结束");
				discountButton.setText("已结束");
				discountButton.setTextColor(context.getResources().getColor(R.color.discount_disabled_button));
				discountButton.setEnabled(false);
			}
			else if (presentTimeStamp < startStamp) {
				// Seconds until the start, e.g. 90061 gives 1 day, 1 hour, 1 minute.
				long secondsToStart = startStamp - presentTimeStamp;
				// 计算差多少天
				long day = secondsToStart / (24 * 60 * 60);
				// 计算差多少小时
				long hour = secondsToStart / (60 * 60) - day * 24;
				// With at least a day left it shows days and hours; with less it shows hours and
				// minutes, e.g. 3000 seconds gives 0 hours 50 minutes.
				if (day > 0) {
					status.setText("距开始还有" + day + "天" + hour + "小时");
				}
				else {
					// 计算差多少分钟
					long min = secondsToStart / (60) - day * 24 * 60 - hour * 60;
					status.setText("距开始还有" + hour + "小时" + min + "分钟");
				}
				discountButton.setText("尚未开始");
				discountButton.setTextColor(context.getResources().getColor(R.color.discount_disabled_button));
				discountButton.setEnabled(false);
			}
			else {
				// Remaining time while the sale runs is split the same way, e.g. 3725 seconds
				// gives 0 days, 1 hour, 2 minutes and 5 seconds, shown as hours and minutes.
				long secondsToEnd = endStamp - presentTimeStamp;
				// 计算差多少天
				long day = secondsToEnd / (24 * 60 * 60);
				// 计算差多少小时
				long hour = secondsToEnd / (60 * 60) - day * 24;
				// 计算差多少分钟
				long min = secondsToEnd / (60) - day * 24 * 60 - hour * 60;
				// 计算差多少秒
				long sec = secondsToEnd - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
				// Shows units from the largest non-zero one down, two at most, and seconds alone
				// in the final minute.
				if (day > 0) {
					status.setText("距结束还有" + day + "天" + hour + "小时");
				}
				else if (hour > 0) {
					status.setText("距结束还有" + hour + "小时" + min + "分钟");
				}
				else if (min > 0) {
					status.setText("距结束还有" + min + "分钟" + sec + "秒");
				}
				else
					status.setText("距结束还有" + sec + "秒");
				discountButton.setText("立即抢购");
				discountButton.setTextColor(context.getResources().getColor(R.color.discount_button_able));
				discountButton.setEnabled(true);
				// Set anew on each bind of a running sale, so a reused row buys the item it now
				// shows.
				discountButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Config.cacheAddOrder(context, item.id, item.title, 
								item.price, item.priceDouble, 
								item.imgURL, 
								item.tag1, item.tag2);
						Bundle bundle = new Bundle();
						bundle.putString("fragment", "cart");
						Intent gotoCart = new Intent(context, MainActivity.class);
						gotoCart.putExtras(bundle);
						// The context must be an Activity, since it is cast and finished once the
						// cart screen is started.
						context.startActivity(gotoCart);
						((Activity) context).finish(); 
					}
				});
			}
			// Checked after the time branches, so an empty stock overrides the button's label and
			// state in all of them, while the status text stays.
			if (item.storage <= 0) {
				discountButton.setText("抢光了");
				discountButton.setTextColor(context.getResources().getColor(R.color.discount_disabled_button));
				discountButton.setEnabled(false);
			}
		}
		return convertView;
	}

	/**
	 * Makes a view square by setting its layout height to its measured width before it is next
	 * drawn.
	 */
	public static void setViewHeightByWidth(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = view.getMeasuredWidth();
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = width;
				view.setLayoutParams(lp);
				// Fetched again because the observer taken at registration may no longer be alive
				// when this runs.
				ViewTreeObserver vto = view.getViewTreeObserver();
				// Removing itself keeps this to one run per call; returning true lets the pending
				// draw proceed.
				vto.removeOnPreDrawListener(this);
				return true;
			}
		};

		vto.addOnPreDrawListener(preDrawListener);
	}
}
