/*
 * Sends a request that changes the user name for a caller-supplied token, then parses the JSON
 * reply. The constructor checks the network and starts a ReadHttpGet that is given this listener.
 * getDataUrl turns the reply into either the new user name for successCallback or an ErrorData for
 * failCallback.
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

public class EditUserInfoListener extends HttpGetDataListener {
    private ReadHttpGet httpEdit;

    public EditUserInfoListener(Context ctx, String token, String content, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            // The token comes from the caller here, not from the token cached in the Context.
            httpEdit = (ReadHttpGet) new ReadHttpGet(Config.genUrlForEditUserName(token, content), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            // An unreachable network ends here with the fixed code 14. The other two exceptions
            // are only printed, and no callback runs.
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }

    @Override
    public void getDataUrl(String data) {
        // A JSONException, including a missing "user_name" key in a success reply, goes to
        // failCallback with its message.
        try {
            JSONObject jsonObj = new JSONObject(data);

            int error_code = jsonObj.getInt("error_code");

            // A success reply hands onSuccess the "user_name" string. Any other error_code is
            // printed with its "error_msg" and then wrapped in ErrorData. A failure reply without
            // "error_msg" throws at the print, so it takes the JSONException path and failCallback
            // gets the parse message, not the server code.
            if (error_code == Config.REQUEST_SUCCESS) {
                successCallback.onSuccess(jsonObj.getString("user_name"));
            } else {
                System.out.println(jsonObj.getString("error_msg"));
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
