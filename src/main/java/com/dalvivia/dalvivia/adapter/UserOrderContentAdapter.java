/*
 * Shows one order's line items as rows of title, quantity, unit and price, inflating a row only
 * when there is none to reuse and looking up its views on every bind.
 */
package com.dalvivia.dalvivia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.UserOrderContentData;

import java.util.ArrayList;

public class UserOrderContentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UserOrderContentData> userContentList;
	
	/**
	 * The list is taken untyped; its elements must be UserOrderContentData, or reading their
	 * fields in getView fails with a ClassCastException.
	 */
	public UserOrderContentAdapter(Context context, ArrayList userContentList) {
		this.context = context;
		this.userContentList = userContentList;
	}
	@Override
	public int getCount() {
		return userContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return userContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.user_order_content_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.user_order_content_title);
		TextView quantity = (TextView) convertView.findViewById(R.id.user_order_content_quantity);
		TextView unit = (TextView) convertView.findViewById(R.id.user_order_content_unit);
		TextView price = (TextView) convertView.findViewById(R.id.user_order_content_price);
		title.setText(userContentList.get(position).title);
		// The quantity string is parsed and shown as a double, so "2" shows as "2.0"; a
		// non-numeric value throws NumberFormatException and null throws NullPointerException.
		quantity.setText("" + Double.parseDouble(userContentList.get(position).quantity));
		unit.setText(userContentList.get(position).unit);
		price.setText(userContentList.get(position).price);
		
		return convertView;
	}

}
