/*
 * Lists a user's orders, each row showing id, status, content, price and creation time as given,
 * with the status drawn in the order's own color. Rows are reused when offered and their views
 * found again on each bind, and getItemId is the position.
 */
package com.dalvivia.dalvivia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.UserOrderData;

import java.util.ArrayList;

public class UserOrderListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserOrderData> userOrderList;

	/**
	 * The list is untyped, and its elements are read as UserOrderData in getView.
	 */
	public UserOrderListAdapter(Context context, ArrayList userOrderList) {
		this.context = context;
		this.userOrderList = userOrderList;
	}

	@Override
	public int getCount() {
		return userOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return userOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.user_order_item, null);
		}
		TextView uuid = (TextView) convertView.findViewById(R.id.user_order_uuid_content);
		TextView status = (TextView) convertView.findViewById(R.id.user_order_status);
		TextView content = (TextView) convertView.findViewById(R.id.user_order_content);
		TextView price = (TextView) convertView.findViewById(R.id.user_order_price);
		TextView createTime = (TextView) convertView.findViewById(R.id.create_time_content);
		uuid.setText(userOrderList.get(position).uuid);
		status.setText(userOrderList.get(position).status);
		content.setText(userOrderList.get(position).content);
		price.setText(userOrderList.get(position).price);
		createTime.setText(userOrderList.get(position).createTime);
		
		// statusColor is applied as a color int as it is, with no resource lookup.
		status.setTextColor(userOrderList.get(position).statusColor);
		// The status background has to be a GradientDrawable, or this cast fails; the status color
		// is used for both the border and the text. Mutated, so each row's border keeps its own color.
		GradientDrawable myGrad = (GradientDrawable) status.getBackground().mutate();
		// The stroke width of 2 is in pixels, so it does not scale with screen density.
		myGrad.setStroke(2, userOrderList.get(position).statusColor);
		return convertView;
	}
	

}
