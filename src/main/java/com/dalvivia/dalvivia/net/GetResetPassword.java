/*
 * Resets a password: the constructor checks connectivity and starts a ReadHttpGet on the URL
 * Config builds from the phone, pwdSha1 and code, and getDataUrl reads the reply. On a success
 * error_code the user_token string goes to the inherited success callback; otherwise failCallback
 * receives the server code or the JSON error message.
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

public class GetResetPassword extends HttpGetDataListener{
	
	private ReadHttpGet httpResetPassword;
	
	public GetResetPassword(Context context,String phone,String pwdSha1, String code,SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			// pwdSha1 is passed to Config unchanged; this class does no hashing of its own.
			httpResetPassword = (ReadHttpGet) new ReadHttpGet(Config.genUrlForResetPassword(phone, pwdSha1, code),this).execute();
			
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
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.getInt("error_code")==Config.REQUEST_SUCCESS){
				// A success reply without user_token still ends in failCallback, through the
				// JSONException branch.
				String userToken = jsonObj.getString("user_token");
				successCallback.onSuccess(userToken);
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
