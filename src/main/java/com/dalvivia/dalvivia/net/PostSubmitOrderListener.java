/*
 * Submits an order. The constructor checks connectivity, turns a SubmitOrderData into form fields
 * plus a JSON-encoded cart, and starts a ReadHttpPost whose URL Config builds from the order's
 * district and user token. ReadHttpPost calls back into getDataUrl with the response body.
 * getDataUrl turns a success reply into an OrderReturnData for the typed SuccessCallback, and any
 * other reply into an ErrorData for the inherited FailCallback. Callers only construct the object,
 * and the request starts as a side effect.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.CartContentData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.OrderReturnData;
import com.dalvivia.dalvivia.data.SubmitOrderData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSubmitOrderListener extends HttpGetDataListener {

    /**
     * Result callback that receives the parsed OrderReturnData rather than the String the
     * inherited callback gets.
     */
    public interface SuccessCallback {
        void onSuccess(OrderReturnData info);
    }

    /**
     * It has the same name as the inherited field, so it hides that field inside this class, and
     * getDataUrl below calls this typed one.
     */
    PostSubmitOrderListener.SuccessCallback successCallback;

    private ReadHttpPost httpPostOrderSubmit;
    Context context;
    public PostSubmitOrderListener(Context context, SubmitOrderData submitOrderData,
                                    PostSubmitOrderListener.SuccessCallback successCallback,
                                    HttpGetDataListener.FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.context = context;

        // If the network check throws, no request is started and failCallback runs synchronously,
        // before the constructor returns. A JSONException from generateParams also stops the
        // request from being sent.
        try{
            checkNetworkAvailable( context );
            httpPostOrderSubmit = (ReadHttpPost) new ReadHttpPost(Config.genUrlForPostOrderSubmit(submitOrderData.district,    submitOrderData.user_token), this ,generateParams(submitOrderData)).execute();
        } catch (NetworkUnavailableException e){
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the form body. String fields are passed as they are, and the two non-string fields go
     * through String.valueOf. The cart becomes one "items" field keyed by good id: goods 7 (number
     * 2) and 9 (number 1) give {"7":{"quantity":2},"9":{"quantity":1}}.
     */
    private ArrayList<NameValuePair> generateParams(SubmitOrderData submitOrderData) throws JSONException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("address_full", submitOrderData.addressFull));
        params.add(new BasicNameValuePair("customer_address_building", String.valueOf(submitOrderData.customerAddressBuilding)));
        params.add(new BasicNameValuePair("customer_phone", submitOrderData.customerPhone));
        params.add(new BasicNameValuePair("customer_name", submitOrderData.customerName));
        params.add(new BasicNameValuePair("customer_message", submitOrderData.customerMsg));
        params.add(new BasicNameValuePair("delivery_time", String.valueOf(submitOrderData.deliveryTime)));
        params.add(new BasicNameValuePair("payment", submitOrderData.payment));
        params.add(new BasicNameValuePair("gift_code", submitOrderData.giftCode));
        params.add(new BasicNameValuePair("confirm_repeat", submitOrderData.confirmRepeat));
        params.add(new BasicNameValuePair("self_pickup_address", submitOrderData.self_pickup_address));
        ArrayList<CartContentData> cartItemList = submitOrderData.cartItemList;
        int size = cartItemList.size();

        JSONObject items = new JSONObject();
        // put replaces an existing key, so two cart entries with the same good id keep only the
        // later quantity. An empty cart sends {}.
        for (int i = 0; i < size; i++) {

            JSONObject jsonQuantity = new JSONObject();
            jsonQuantity.put("quantity", cartItemList.get(i).number);
            items.put(String.valueOf(cartItemList.get(i).goodData.id), jsonQuantity);

        }
        params.add(new BasicNameValuePair("items", items.toString()));
        System.out.println(items.toString());
        return params;
    }

    @Override
    public void getDataUrl(String data){
        System.out.println(data);
        try {
        JSONObject jsonObj = new JSONObject(data);
        // Success needs result_type, order_uuid and order_price. If any of them is missing,
        // getString throws and the reply is reported through the catch block instead.
        if(jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS){
                OrderReturnData orderReturnData = new OrderReturnData(jsonObj.getString("result_type"), jsonObj.getString("order_uuid"), jsonObj.getString("order_price"));
                successCallback.onSuccess(orderReturnData);
            } else {
                // A server-side failure passes on both the numeric code and the server's error_msg
                // text.
                ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"), jsonObj.getString("error_msg"));
                failCallback.onFail(errorData);
            }
        } catch (JSONException e) {
                e.printStackTrace();
                ErrorData errorData = new ErrorData(e.getMessage());
                failCallback.onFail(errorData);
        }
    }

}
