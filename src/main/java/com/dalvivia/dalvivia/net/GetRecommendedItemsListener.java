/*
 * Loads the recommended goods for a district and delivers them as a list of GoodsData. The
 * constructor stores both callbacks, checks connectivity and starts a ReadHttpGet that reports
 * back to this object, and getDataUrl parses the reply into the list. Success requires error_code
 * to equal Config.REQUEST_SUCCESS; otherwise the server code, or a JSON parse message, goes to
 * failCallback.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendedItemsListener extends HttpGetDataListener {
	
	public interface SuccessCallback{
		public void onSuccess(ArrayList<GoodsData> items);
	}

	/**
	 * Hides the inherited field of the same name; getDataUrl calls this typed one.
	 */
	protected GetRecommendedItemsListener.SuccessCallback successCallback;

	private ReadHttpGet httpGetRecommendedItems;
	
	public GetRecommendedItemsListener(Context context,
			int district,
			GetRecommendedItemsListener.SuccessCallback successCallback,
			FailCallback failCallback){
		
		this.successCallback = successCallback;
		this.failCallback = failCallback;
			
		try {
			/******检查网络连通性******/
			checkNetworkAvailable(context);
			/******创建一个HTTP的GET任务对象******/
			httpGetRecommendedItems = (ReadHttpGet)
					new ReadHttpGet(Config.genUrlForGetRecommendedItems(district),this).execute();

		} catch (IOException e) {
			// IO and algorithm errors only print a trace: neither callback runs, so the caller
			// gets no answer for this request.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			// The network check throws before the task is created, so failCallback gets code 14
			// inside the constructor call itself.
			ErrorData errorData = new ErrorData(14);
			failCallback.onFail(errorData);
		}
		
	}

	@Override
	public void getDataUrl(String data) {
		    
		try {
			System.out.println(data);
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
			
				JSONArray recommendItems = jsonObj.getJSONArray("recommendedItems");

				int size = recommendItems.length();
				
				ArrayList<GoodsData> recommendedList = new ArrayList<GoodsData>();
				
				for (int i = 0; i < size; i++) {
					JSONObject item = recommendItems.getJSONObject(i);
				
					// Fifteen keys per element, in GoodsData's constructor order; a missing key in
					// any element discards the whole list and reports the JSONException message
					// instead.
					recommendedList.add(new GoodsData(item.getInt("id"),
							item.getString("title"),
							item.getString("text"),
							item.getString("img_url"),
							item.getString("price"),
							item.getString("original_price"),
							item.getString("specifications"),
							item.getString("unit"),
							item.getInt("category"),
							item.getInt("storage"),
							item.getString("isnew"),
							item.getString("discount"),
							item.getString("getfree"),
							item.getString("getfree1"),
							item.getString("getfree1of2")));
				}
				
				successCallback.onSuccess(recommendedList);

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
