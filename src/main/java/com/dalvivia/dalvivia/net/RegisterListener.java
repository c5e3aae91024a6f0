/*
 * Registers a user account. The constructor checks connectivity and starts a ReadHttpGet on the
 * registration URL that Config builds from the login name, password and check code. getDataUrl,
 * called with the response body, passes the new user_token to the success callback or an ErrorData
 * to the fail callback.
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

public class RegisterListener extends HttpGetDataListener {

    private ReadHttpGet httpRegister;

    public RegisterListener(Context context, String login_name, String login_pwd, String check_code,
                            HttpGetDataListener.SuccessCallback successCallback,
                            HttpGetDataListener.FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;


        // A network failure is reported synchronously from the constructor. IOException and
        // NoSuchAlgorithmException are only printed and reach neither callback.
        try{
            checkNetworkAvailable( context );
            httpRegister = (ReadHttpGet) new ReadHttpGet(Config.genUrlForUserRegister(login_name, login_pwd, check_code), this).execute();

        } catch (IOException |NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }
    @Override
    public void getDataUrl(String data){
        try {
            JSONObject jsonObj = new JSONObject(data);
            if(jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS){
                successCallback.onSuccess(jsonObj.getString("user_token"));
            }else{
                // Only the numeric code is forwarded; any message text in the reply is not read.
                ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
                failCallback.onFail(errorData);
            }
        } catch (JSONException e) {
            // Covers bodies that are not valid JSON, and success replies that lack a user_token.
            e.printStackTrace();
            ErrorData errorData = new ErrorData(e.getMessage());
            failCallback.onFail(errorData);
        }
    }
}
