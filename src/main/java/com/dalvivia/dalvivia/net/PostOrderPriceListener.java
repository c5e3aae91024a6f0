/*
 * Posts a filled-in order form to get its price and returns the price_text string. The constructor
 * checks connectivity, builds the form from a SubmitOrderData, and starts a ReadHttpPost whose URL
 * carries the district, user token and gift code. getDataUrl reads the reply. A non-success
 * error_code becomes ErrorData for the fail callback, and no network gives code 14.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.CartContentData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.SubmitOrderData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOrderPriceListener extends HttpGetDataListener {
	
	/**
	 * Package-private field of the inherited SuccessCallback type that hides the base field. The
	 * constructor and getDataUrl both use this one, and the price arrives as data[0].
	 */
	SuccessCallback successCallback;
    
	private ReadHttpPost httpPostOrderPrice;
	
	Context context;
	
	public PostOrderPriceListener(Context context, SubmitOrderData submitOrderData,
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		
		this.context = context;
		
		try {
			checkNetworkAvailable(context);
			httpPostOrderPrice = 
					(ReadHttpPost) new ReadHttpPost(Config.genUrlForPostOrderPrice(submitOrderData.district, submitOrderData.user_token, submitOrderData.giftCode),
						this, generateParams(submitOrderData)).execute();		
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			fcb.onFail(errorData);
		} catch (JSONException e) {
			// generateParams throws before ReadHttpPost is built, so the error is only printed, no
			// request goes out and neither callback runs.
			e.printStackTrace();
		}
	}
	
	/**
	 * Each customer detail goes in its own form field, with the building and delivery time
	 * converted through String.valueOf. The gift code is sent both here and in the URL.
	 */
	private ArrayList<NameValuePair> generateParams(SubmitOrderData submitOrderData)
			throws JSONException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("address_full", submitOrderData.addressFull));
		params.add(new BasicNameValuePair("customer_address_building", String.valueOf(submitOrderData.customerAddressBuilding)));
		params.add(new BasicNameValuePair("customer_phone", submitOrderData.customerPhone));
		
		params.add(new BasicNameValuePair("customer_name", submitOrderData.customerName));
		params.add(new BasicNameValuePair("customer_message", submitOrderData.customerMsg));
		params.add(new BasicNameValuePair("delivery_time", String.valueOf(submitOrderData.deliveryTime)));
		
		params.add(new BasicNameValuePair("payment", submitOrderData.payment));
		params.add(new BasicNameValuePair("gift_code", submitOrderData.giftCode));
		params.add(new BasicNameValuePair("confirm_repeat", submitOrderData.confirmRepeat));
		
		// The cart goes in as one "items" JSON object keyed by good id, with a quantity for each
		// id, in the same shape PostOrderCartListener sends. A repeated id keeps only its last
		// quantity.
		ArrayList<CartContentData> cartItemList = submitOrderData.cartItemList;
		int size = cartItemList.size();
		JSONObject items = new JSONObject();
		for(int i = 0; i < size; i++){
			JSONObject jsonQuantity = new JSONObject();
			jsonQuantity.put("quantity",  cartItemList.get(i).number);
			items.put(String.valueOf(cartItemList.get(i).goodData.id), jsonQuantity);
		}
		params.add(new BasicNameValuePair("items", items.toString()));
		
		return params;
	}
	
	@Override
	public void getDataUrl(String data) {
		System.out.println(data);
		try {
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				String price_text = jsonObj.getString("price_text");

				successCallback.onSuccess(price_text);
			} else {
				ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
				failCallback.onFail(errorData);
			}

		} catch (JSONException e) {
			// A malformed reply or a missing price_text goes to failCallback with its message.
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
	}
}
