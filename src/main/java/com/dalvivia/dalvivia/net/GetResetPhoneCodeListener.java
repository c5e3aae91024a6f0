/*
 * Requests a reset phone code by checking connectivity and starting a ReadHttpGet on Config's
 * reset-code URL for the phone, leaving the reply to the inherited getDataUrl.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class GetResetPhoneCodeListener extends HttpGetDataListener{
	
	private ReadHttpGet httpSendPhoneCode;
	
	public GetResetPhoneCodeListener(Context context,String phone,SuccessCallback successCallback, FailCallback failCallback) {

		this.successCallback = successCallback;
		this.failCallback = failCallback;
		
		try {
			checkNetworkAvailable(context);
			
			httpSendPhoneCode = (ReadHttpGet) new ReadHttpGet(Config.genUrlForResetPhoneCode(phone),this).execute();
			
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
			ErrorData errorData = new ErrorData(14);
			// Fires within the constructor with fixed code 14 and no request sent; the IO and
			// algorithm errors above reach neither callback.
			failCallback.onFail(errorData);
		}

	}
	
}
