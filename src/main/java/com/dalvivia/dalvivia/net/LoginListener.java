/*
 * Logs a user in with a phone number and password and returns the session token as a single
 * string. The constructor checks connectivity and starts a ReadHttpGet for the login URL with this
 * listener, and getDataUrl reads the reply. A non-success error_code becomes ErrorData for the
 * fail callback, and no network gives code 14. An IOException or NoSuchAlgorithmException during
 * setup is printed without calling either callback.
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

public class LoginListener extends HttpGetDataListener {

	private ReadHttpGet httpLogin;
	
	public LoginListener(Context context, String phone, String pwd, 
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpLogin = 
					(ReadHttpGet) new ReadHttpGet(Config.genUrlForUserLogin(phone, pwd), this).execute();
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
			// A missing user_token or error_code raises JSONException, which goes to
			// failCallback.
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				String token = jsonObj.getString("user_token");
				// The token reaches the receiver as data[0] of the inherited varargs callback.
				successCallback.onSuccess(token);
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
