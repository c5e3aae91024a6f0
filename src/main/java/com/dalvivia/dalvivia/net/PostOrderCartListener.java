/*
 * Posts the cart's item quantities for the cached district and user token, and turns the reply
 * into a CartOrderData. The constructor reads both cached values from Config, checks connectivity,
 * builds the form parameters and starts a ReadHttpPost with this listener. getDataUrl then builds
 * the order data from the reply. The class declares its own SuccessCallback taking CartOrderData,
 * with a field that hides the inherited one.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.CartContentData;
import com.dalvivia.dalvivia.data.CartOrderData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostOrderCartListener extends HttpGetDataListener {
	
	public interface SuccessCallback {
		void onSuccess(CartOrderData cartOrderData);
    }
    
	protected SuccessCallback successCallback;
    
	private ReadHttpPost httpPostOrderCart;
	
	Context context;
	
	public PostOrderCartListener(Context context, ArrayList<CartContentData> cartItemList,
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		
		this.context = context;
		
		int district = Config.getCachedDistrict(context);
		String userToken = Config.getCachedToken(context);
		
		try {
			checkNetworkAvailable(context);
			httpPostOrderCart = 
					(ReadHttpPost) new ReadHttpPost(Config.genUrlForPostOrderCart(district, userToken),
						this, generateParams(cartItemList)).execute();		
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			fcb.onFail(errorData);
		} catch (JSONException e) {
			// generateParams throws before ReadHttpPost is built, so no request goes out and
			// neither callback runs.
			e.printStackTrace();
		}
	}
	
	/**
	 * Encodes the cart as one "items" field holding a JSON object keyed by good id. For example,
	 * ids 7 and 9 with numbers 2 and 1 map "7" to {"quantity":2} and "9" to {"quantity":1}. A
	 * repeated id overwrites the earlier entry, so only its last quantity is sent, and an empty
	 * list sends "{}".
	 */
	private ArrayList<NameValuePair> generateParams(ArrayList<CartContentData> cartItemList)
			throws JSONException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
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
		try {
			JSONObject jsonObj = new JSONObject(data);
			// Every key read below must be present, or the whole reply goes to the fail callback as a
			// parse error.
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				int selfPickUp = jsonObj.getInt("self_pickup");
				
				CartOrderData cartOrderData = new CartOrderData(
							selfPickUp,
							jsonObj.getInt("free_shipment"),
							jsonObj.getBoolean("online_pay_only"),
							jsonObj.getString("price_text"),
							jsonObj.getString("full_buy_title")
						);
				// When self_pickup is 0 only "address" is read, and any other value reads only
				// "self_pickup_address". The reply therefore needs just the matching array.
				if(selfPickUp == 0){
					cartOrderData.addAddress(jsonObj.getJSONArray("address"));//获得配送地址的json数组
				}else{
					cartOrderData.addPickUpAddress(jsonObj.getJSONArray("self_pickup_address"));//获得自取地点的json数组
				}
				cartOrderData.addTimeList(jsonObj.getJSONArray("time_list"));//获得配送时间的json数组
				JSONObject userInfo = jsonObj.getJSONObject("user_info");
				cartOrderData.setUserInfo(userInfo);
				
				// giftCodeList is the only optional key read here; without it, addGiftCode is
				// never called.
				if(jsonObj.has("giftCodeList")){
					cartOrderData.addGiftCode(jsonObj.getJSONArray("giftCodeList"));//获得礼物码的json数组
				}
				
				successCallback.onSuccess(cartOrderData);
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
