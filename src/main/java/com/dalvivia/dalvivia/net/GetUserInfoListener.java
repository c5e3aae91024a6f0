/*
 * Fetches a user's phone, name and credit for a token and returns them as three strings. The
 * constructor checks connectivity, then passes the token-bearing URL and this listener to
 * ReadHttpGet, and getDataUrl decodes the reply. The inherited varargs callback gets the values in
 * the order phone, name, credit, so receivers read data[0], data[1] and data[2] in that order.
 * With no network the fail callback gets ErrorData code 14.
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

public class GetUserInfoListener extends HttpGetDataListener {
	
	private ReadHttpGet httpGetUserInfo;
	
	public GetUserInfoListener(Context context, String token, 
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpGetUserInfo = 
					(ReadHttpGet) new ReadHttpGet(Config.genUrlForGetUserInfo(token), this).execute();
		} catch (IOException | NoSuchAlgorithmException e) {
			// Setup failures of this kind are only printed, so neither callback fires and the
			// caller gets no answer.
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
			JSONObject jsonObj = new JSONObject(data);
			// user_info and its three keys must all be present. A missing one raises JSONException,
			// which goes to failCallback.
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				JSONObject userInfo = jsonObj.getJSONObject("user_info");
				String phone = userInfo.getString("user_phone");
				String name = userInfo.getString("user_name");
				String credit = userInfo.getString("credit");
				successCallback.onSuccess(phone, name, credit);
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
