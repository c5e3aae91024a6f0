/*
 * Base class for the request listeners, holding the two callbacks, the connectivity check and a
 * default reply handler. Subclasses assign successCallback and failCallback in their constructors,
 * call checkNetworkAvailable before starting a request, and override getDataUrl when the reply
 * carries data. Some subclasses declare their own SuccessCallback and field, which hide the ones
 * here.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetDataListener {

	/**
	 * A new instance replaces this one on every check, so only the most recent one is kept.
	 */
	private NetworkStateManager networkStateManager;
    
	public interface SuccessCallback {
		/**
		 * Takes varargs so each subclass can pass as many strings as its reply yields, starting
		 * from none.
		 */
		void onSuccess(String... data);
	}
    
	public interface FailCallback {
		void onFail(ErrorData errorData);
    }
    
	protected SuccessCallback successCallback;
    
	protected FailCallback failCallback;
    
	/**
	 * 检查网络连接是否可用，不可用抛出异常
	 * @throws NetworkUnavailableException 网络不可用异常
	 */
	public void checkNetworkAvailable(Context context) throws NetworkUnavailableException {
		networkStateManager = new NetworkStateManager(context);
		boolean isNetworkAvailable = networkStateManager.isNetworkAvailable();
		if (!isNetworkAvailable) {
			throw new NetworkUnavailableException(Config.NETWORK_UNAVAILABLE);
		}
	}

	public void getDataUrl(String data) {
		System.out.println(data);
		try {
			JSONObject jsonObj = new JSONObject(data);
			// A success code calls onSuccess with no arguments, and any other code goes to
			// failCallback as ErrorData. Malformed JSON goes to failCallback with its message.
			if (jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS) {
				successCallback.onSuccess();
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
