package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Fetches a URL supplied by the caller and passes the body through unparsed, unless it is not JSON
 * or is WeChat's error reply.
 */
public class GetWechatInfoListener extends HttpGetDataListener{
	
	private ReadHttpGet httpGetWechatInfo;
	
	public GetWechatInfoListener(Context context, String url, 
			SuccessCallback scb, FailCallback fcb) {
		successCallback = scb;
		failCallback = fcb;
		try {
			checkNetworkAvailable(context);
			httpGetWechatInfo = 
					(ReadHttpGet) new ReadHttpGet(url, this).execute();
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
			// A reply that is not JSON, and anything the callback itself throws, is caught below
			// and reported through failCallback with the exception message.
			JSONObject jsonObj = new JSONObject(data);
			// WeChat answers a failure with {"errcode":...,"errmsg":...} instead of the reply.
			if (jsonObj.has("errcode")) {
				failCallback.onFail(new ErrorData(jsonObj.getInt("errcode"), jsonObj.getString("errmsg")));
			} else {
				successCallback.onSuccess(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(e.getMessage());
			failCallback.onFail(errorData);
		}
		
	}
}
