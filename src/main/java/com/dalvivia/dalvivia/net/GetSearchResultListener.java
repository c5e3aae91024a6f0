/*
 * Runs a goods search for a district and query and returns the matching GoodsData. The constructor
 * stores the callbacks, checks connectivity and starts a ReadHttpGet with this object as listener,
 * and getDataUrl parses the reply, mapping each element of items through toGoodsData. A success
 * error_code yields the list, possibly empty; any other code, or a JSON error from any element,
 * goes to failCallback instead.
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

public class GetSearchResultListener extends HttpGetDataListener{
	
	public interface SuccessCallback{
		public void onSuccess(ArrayList<GoodsData> goods);
	}
	
	/**
	 * Hides the inherited successCallback so results can be passed on as a typed list.
	 */
	protected GetSearchResultListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetSearchResult;
	
	public GetSearchResultListener(Context context,int district,String query,GetSearchResultListener.SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;

		try {
			checkNetworkAvailable(context);
			
			// District and query go to Config's URL builder as given; nothing in this class
			// encodes the query.
			httpGetSearchResult = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetSearchResult(district,query),this).execute();
			
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			failCallback.onFail(errorData);
		}

	}
	
	@Override
	public void getDataUrl(String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
				
				/******商品列表******/
				JSONArray goodArray = jsonObj.getJSONArray("items");
				
				ArrayList<GoodsData> goodList = new ArrayList<GoodsData>();
				
				int size = goodArray.length();
				
				for (int i = 0; i < size; i++) {
					// Elements are mapped in array order, so list position i matches items[i].
					goodList.add(toGoodsData(goodArray.getJSONObject(i)));
				}
				
				successCallback.onSuccess(goodList);
				
			}else{
				ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
				failCallback.onFail(errorData);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
		
	}
	
	/**
	 * Maps one item object to GoodsData by reading fifteen keys; it throws instead of skipping
	 * when a key is missing, so one bad element fails the whole search.
	 */
	private GoodsData toGoodsData(JSONObject jsonObj) throws JSONException{
		
		GoodsData goodsData = new GoodsData(jsonObj.getInt("id"),
				jsonObj.getString("title"),
				jsonObj.getString("text"),
				jsonObj.getString("img_url"),
				jsonObj.getString("price"),
				jsonObj.getString("original_price"),
				jsonObj.getString("specifications"),
				jsonObj.getString("unit"),
				jsonObj.getInt("category"),
				jsonObj.getInt("storage"),
				jsonObj.getString("isnew"),
				jsonObj.getString("discount"),
				jsonObj.getString("getfree"),
				jsonObj.getString("getfree1"),
				jsonObj.getString("getfree1of2"));
		
		return goodsData;
	}
	
}
