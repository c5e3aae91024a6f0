/*
 * Fetches the slider images for a district and delivers them as a list of SliderImageData. The
 * constructor stores the callbacks, checks connectivity and starts a ReadHttpGet that reports back
 * here, and getDataUrl maps each element of sliders to one SliderImageData. Only a success
 * error_code reaches onSuccess; other codes and JSON errors go to failCallback as ErrorData.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.SliderImageData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSliderImageListener extends HttpGetDataListener{
	
	public interface SuccessCallback{
		public void onSuccess(ArrayList<SliderImageData> sliders);
	}
	
	/**
	 * Hides the inherited successCallback; getDataUrl uses this typed field.
	 */
	protected GetSliderImageListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetSliderImages;
	
	public GetSliderImageListener(Context context,int district,GetSliderImageListener.SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpGetSliderImages = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetSliderImages(district),this).execute();
			
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			// No request is made on this path; failCallback fires during construction with fixed
			// code 14.
			ErrorData errorData = new ErrorData(14);
			failCallback.onFail(errorData);
		}

	}
	
	@Override
	public void getDataUrl(String data) {
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
				JSONArray sliderArray = jsonObj.getJSONArray("sliders");
				
				int size = sliderArray.length();
				
				ArrayList<SliderImageData> sliderList = new ArrayList<SliderImageData>();
				
				for (int i = 0; i < size; i++) {
					JSONObject sliderObj = sliderArray.getJSONObject(i);
					// items is read with getString rather than as an array, so SliderImageData
					// receives it as text alongside the id and both image URLs.
					SliderImageData sliderImageData = new SliderImageData(sliderObj.getInt("id"),
							sliderObj.getString("items"),
							sliderObj.getString("mobile_image_url"),
							sliderObj.getString("mobile_head_image_url"));
					sliderList.add(sliderImageData);
				}
				successCallback.onSuccess(sliderList);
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
