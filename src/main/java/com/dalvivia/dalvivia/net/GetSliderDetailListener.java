/*
 * Loads one slider's detail by id, a head image URL plus the goods it contains, and wraps them in
 * SliderData. The constructor stores the callbacks, checks connectivity and starts a ReadHttpGet
 * with this object as listener, and getDataUrl parses the reply's slider object. A success
 * error_code leads to onSuccess; any other code, or a missing JSON key, leads to failCallback.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.SliderData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSliderDetailListener extends HttpGetDataListener{
	
	public interface SuccessCallback{
		public void onSuccess(SliderData sliderData);
	}
	
	/**
	 * Hides the inherited field of the same name so getDataUrl can pass a SliderData.
	 */
	protected GetSliderDetailListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetSliderDetail;
	
	public GetSliderDetailListener(Context context,int slider,GetSliderDetailListener.SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpGetSliderDetail = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetSliderDetail(slider),this).execute();
			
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
				JSONObject sliderObj = jsonObj.getJSONObject("slider");
				
				// The goods sit under slider.items, not at the top level of the reply.
				JSONArray itemArray = sliderObj.getJSONArray("items");
				
				ArrayList<GoodsData> itemsList = new ArrayList<GoodsData>();
				
				int size = itemArray.length();
				
				for (int i = 0; i < size; i++) {
					JSONObject goodsItem = itemArray.getJSONObject(i);
					// Each element gives fifteen keys in GoodsData's constructor order; an empty
					// items array produces an empty list, not a failure.
					itemsList.add(new GoodsData(goodsItem.getInt("id"),
							goodsItem.getString("title"),
							goodsItem.getString("text"),
							goodsItem.getString("img_url"),
							goodsItem.getString("price"),
							goodsItem.getString("original_price"),
							goodsItem.getString("specifications"),
							goodsItem.getString("unit"),
							goodsItem.getInt("category"),
							goodsItem.getInt("storage"),
							goodsItem.getString("isnew"),
							goodsItem.getString("discount"),
							goodsItem.getString("getfree"),
							goodsItem.getString("getfree1"),
							goodsItem.getString("getfree1of2")));
				}
				
				// mobile_head_image_url is read only after all items parse, so a reply missing it
				// still fails and no partial SliderData is delivered.
				successCallback.onSuccess(new SliderData(sliderObj.getString("mobile_head_image_url"),itemsList));
				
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
}
