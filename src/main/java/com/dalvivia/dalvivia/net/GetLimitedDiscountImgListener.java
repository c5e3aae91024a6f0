/*
 * Asks for the limited-discount image of a district and passes its URL on when the server marks it
 * available. The constructor checks the network and starts a ReadHttpGet with this listener.
 * getDataUrl reads "available" and "image_url" from a success reply, and sends error codes and
 * JSON errors to failCallback.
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

public class GetLimitedDiscountImgListener extends HttpGetDataListener {
    private ReadHttpGet httpGetLimitedDiscountImg;
    /**
     * onSuccess is called with the image URL as a String.
     */
    protected SuccessCallback successCallback;

    public GetLimitedDiscountImgListener(Context ctx, int district, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpGetLimitedDiscountImg = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetLimitedDiscountImg(district), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            // An unreachable network sends the fixed code 14 to failCallback. IOException and
            // NoSuchAlgorithmException are only printed.
            failCallback.onFail(errorData);
        }

    }

    @Override
    public void getDataUrl(String data) {
        try {
            System.out.println(data);
            JSONObject jsonObj = new JSONObject(data);
            int error_code = jsonObj.getInt("error_code");
            if (error_code == Config.REQUEST_SUCCESS) {
                // "image_url" is read even when available is not 1, so a reply without it, or
                // with another key missing, goes to failCallback as a parse error.
                int available = jsonObj.getInt("available");
                String imgUrl = jsonObj.getString("image_url");
                // Any "available" value other than 1, for example 0, ends the call with no
                // callback at all. Neither successCallback nor failCallback runs for that reply.
                if(available == 1) successCallback.onSuccess(imgUrl);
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
