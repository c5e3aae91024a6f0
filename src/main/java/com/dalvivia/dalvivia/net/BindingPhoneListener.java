/*
 * Sends a phone-binding request built from the token cached in the Context plus the phone,
 * password hash and code, and passes this object to ReadHttpGet as the receiver of the reply. The
 * class adds no reply parsing of its own and only sets the inherited successCallback and
 * failCallback fields.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class BindingPhoneListener extends HttpGetDataListener {
    private ReadHttpGet httpBindingPhone;

    public BindingPhoneListener(Context ctx, String phone, String pwdSha1, String code, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpBindingPhone = (ReadHttpGet) new ReadHttpGet(Config.genUrlForUserBindingPhone(Config.getCachedToken(ctx), phone, pwdSha1, code), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            // Only the offline case reaches failCallback, with the fixed code 14. IOException and
            // NoSuchAlgorithmException are printed, and neither callback runs for them.
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }

}
