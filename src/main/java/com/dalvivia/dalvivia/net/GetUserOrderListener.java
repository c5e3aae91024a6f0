/*
 * Loads the orders for a user token and hands them on as a list of UserOrderData. The constructor
 * checks connectivity and starts a ReadHttpGet with this listener, and getDataUrl turns the
 * reply's "orders" array into the list in array order. The class declares its own SuccessCallback
 * taking an ArrayList, plus a field that hides the inherited one, so the callback given here is
 * the one used. A non-success error_code goes on as ErrorData, and no network gives code 14.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.UserOrderData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserOrderListener extends HttpGetDataListener{

	public interface SuccessCallback {
		void onSuccess(ArrayList orderList);
	}
    
	protected SuccessCallback successCallback;
	
	private ReadHttpGet httpGetUserOrder;
	
	public GetUserOrderListener(Context context, String token, SuccessCallback sucCallback, FailCallback fcb) {
		successCallback = sucCallback;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpGetUserOrder = 
					(ReadHttpGet) new ReadHttpGet(Config.genUrlForGetUserOrder(token), this).execute();		
		} catch (IOException | NoSuchAlgorithmException e) {
			// Both exception types are only printed, which leaves both callbacks uncalled.
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			fcb.onFail(errorData);
		}
	}
	
	@Override
	public void getDataUrl(String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				JSONArray orderArray = jsonObj.getJSONArray("orders");
				int size = orderArray.length();
				// The list is typed as UserOrderData here, but the callback takes a raw ArrayList,
				// so receivers must cast each element themselves.
				ArrayList<UserOrderData> orderList = new ArrayList<UserOrderData>();
				// Each order needs all six keys, so one incomplete order aborts the whole list and
				// failCallback gets the parse error. An empty "orders" array still calls onSuccess
				// with an empty list.
				for(int i = 0; i < size; i++){
					JSONObject orderObj = orderArray.getJSONObject(i);
					// The "content" value is passed along as a raw JSONArray and is not read into
					// fields here.
					UserOrderData userOrderData = new UserOrderData(
							orderObj.getString("uuid"),
							orderObj.getString("create_time"),
							orderObj.getString("price"),
							orderObj.getJSONArray("content"),
							orderObj.getString("status_label"),
							orderObj.getString("status_color")
						);
					orderList.add(userOrderData);
				}
				successCallback.onSuccess(orderList);
			} else {
				ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
				failCallback.onFail(errorData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
		
	}
}
