/*
 * Fetches one order by token and uuid and builds a UserOrderData from it. The constructor checks
 * the network and starts a ReadHttpGet with this listener. getDataUrl reads the "order" object and
 * fills ten base fields. It adds pickup details only when self_pickup is 1, then calls the nested
 * SuccessCallback. A non-success error_code or any JSON error goes to failCallback.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.UserOrderData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDetailListener extends HttpGetDataListener {
    private ReadHttpGet httpGetOrderDetail;
    /**
     * This field hides the parent's successCallback so onSuccess can take a UserOrderData.
     */
    protected SuccessCallback successCallback;

    public GetOrderDetailListener(Context ctx, String token, String uuid, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpGetOrderDetail = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetOrderDetail(token, uuid), this).execute();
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
            JSONObject jsonObj = new JSONObject(data);
            int error_code = jsonObj.getInt("error_code");
            if (error_code == Config.REQUEST_SUCCESS) {
                // A reply without an "order" object fails here. The order's "content" is later
                // handed to UserOrderData as a raw JSONArray, unparsed.
                JSONObject orderObj = jsonObj.getJSONObject("order");
                System.out.println(orderObj);
                // All ten fields are required. A missing one sends the parse error to
                // failCallback.
                UserOrderData userOrderData = new UserOrderData(orderObj.getString("uuid"),
                        orderObj.getString("create_time"),
                        orderObj.getString("price"),
                        orderObj.getJSONArray("content"),
                        orderObj.getString("status_label"),
                        orderObj.getString("status_color"),
                        orderObj.getString("delivery_time"),
                        orderObj.getString("district_title"),
                        orderObj.getString("customer_address"),
                        orderObj.getString("customer_phone"));
                // "self_pickup" is required even when it is not 1. A reply without it fails as a
                // parse error after the base fields were already read.
                int selfpickup = orderObj.getInt("self_pickup");
                // Only the value 1 reads "serial" and "self_pickup_id" and calls setSelfpickup.
                // For 0 or any other value those keys may be absent, and the order is passed on
                // without pickup details.
                if (selfpickup == 1) userOrderData.setSelfpickup(
                        selfpickup,
                        orderObj.getString("serial"),
                        orderObj.getInt("self_pickup_id"));
                // Runs only after the base fields and any pickup details are set.
                successCallback.onSuccess(userOrderData);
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

    public interface SuccessCallback {
        void onSuccess(UserOrderData userOrderData);
    }
}
