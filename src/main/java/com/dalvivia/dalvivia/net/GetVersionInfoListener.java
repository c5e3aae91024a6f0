/*
 * Asks the server for the latest app version. Once the reply parses, it always answers through the
 * success callback, even for a non-success error_code. The callback gets error_msg, download_url
 * and the version as a string, in that order. Unlike most of the listeners, a setup IOException or
 * NoSuchAlgorithmException also reaches the fail callback, carrying the exception message.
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

public class GetVersionInfoListener extends HttpGetDataListener {
	
	private ReadHttpGet httpGetVersionInfo;
	
	public GetVersionInfoListener(Context context, 
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpGetVersionInfo = 
					(ReadHttpGet) new ReadHttpGet(Config.genUrlForVersionInfo(), this).execute();
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			fcb.onFail(errorData);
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
			int code = jsonObj.getInt("error_code");
			String message = jsonObj.getString("error_msg");
			String url = jsonObj.getString("download_url");
			// Stays -1 unless error_code equals REQUEST_SUCCESS, so a failed check reaches
			// onSuccess as "-1". error_msg and download_url must be present in both cases, or the
			// parse fails.
			int newVersion = -1;
			if (code == Config.REQUEST_SUCCESS) {
				newVersion = jsonObj.getInt("new_version");
			}
			successCallback.onSuccess(message, url, newVersion + "");
		} catch (JSONException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
		
	}
}
