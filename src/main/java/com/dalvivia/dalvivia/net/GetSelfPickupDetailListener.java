/*
 * Fetches the details of one self-pickup point by id and delivers them in an Android Bundle. The
 * constructor stores the callbacks, checks connectivity and starts a ReadHttpGet that reports to
 * this object, and getDataUrl reads the sfinfo object out of the reply. On a success error_code
 * the Bundle goes to onSuccess; otherwise failCallback gets the server code or the JSON error
 * message.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;
import android.os.Bundle;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSelfPickupDetailListener extends HttpGetDataListener{
	
	public interface SuccessCallback{
		public void onSuccess(Bundle bundle);
	}
	
	protected GetSelfPickupDetailListener.SuccessCallback successCallback;
	private ReadHttpGet httpGetSelfPickupDetail;
	
	public GetSelfPickupDetailListener(Context context,int selfPickupId,GetSelfPickupDetailListener.SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpGetSelfPickupDetail = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetSelfPickDetail(selfPickupId),this).execute();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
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
			// Echoes the raw reply to standard output before parsing.
			System.out.println(data);
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
				
				Bundle bundle = new Bundle();
				JSONObject spInfo = jsonObj.getJSONObject("sfinfo");
				
				// Bundle keys repeat the JSON key names, so readers fetch district_title, title,
				// phone, sketch_img_url, start_hour and end_hour as strings and id as an int.
				bundle.putString("district_title", spInfo.getString("district_title"));
				bundle.putString("title", spInfo.getString("title"));
				bundle.putString("phone", spInfo.getString("phone"));
				bundle.putString("sketch_img_url", spInfo.getString("sketch_img_url"));
				bundle.putString("end_hour", spInfo.getString("end_hour"));
				bundle.putString("start_hour", spInfo.getString("start_hour"));
				// If any of these seven keys is missing, the half-filled Bundle is dropped and
				// only failCallback runs.
				bundle.putInt("id", spInfo.getInt("id"));
				
				successCallback.onSuccess(bundle);
				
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
