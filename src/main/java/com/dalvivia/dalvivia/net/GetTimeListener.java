/*
 * Requests the server time as soon as it is constructed and delivers it as a long. The constructor
 * checks connectivity and hands the time URL and this listener to ReadHttpGet, and getDataUrl then
 * parses the reply and picks a callback by error_code. With no network the fail callback gets
 * ErrorData code 14. An IOException or NoSuchAlgorithmException during setup is only printed, and
 * neither callback runs.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the server time. Only a success code reaches the success callback; any other code or a
 * parse error goes to the fail callback.
 */
public class GetTimeListener extends HttpGetDataListener{

	public interface SuccessCallback {
		void onSuccess(long serverTime);
	}
    
	/**
	 * Hides the inherited successCallback. The overriding getDataUrl reads this field, so the
	 * constructor has to assign this one and not the base field.
	 */
	protected SuccessCallback successCallback;
	
	private ReadHttpGet httpGetTime;
	
	public GetTimeListener(Context context, SuccessCallback sucCallback, FailCallback fcb) {
		successCallback = sucCallback;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpGetTime = 
					(ReadHttpGet) new ReadHttpGet(Config.genUrlForGetTime(), this).execute();		
		} catch (IOException | NoSuchAlgorithmException e) {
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
			System.out.println(data);
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				long serverTime = jsonObj.getLong("server_time");
				successCallback.onSuccess(serverTime);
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
