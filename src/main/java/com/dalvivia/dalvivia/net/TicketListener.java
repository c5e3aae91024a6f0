/*
 * Posts one step of a ticket for an order. The URL is built from the cached user token, the order
 * uuid and the step key, and the form body from two parallel lists of field names and values. The
 * ReadHttpPost reply comes back through getDataUrl, which hands the reply's actions value to the
 * success callback or an ErrorData to the fail callback.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketListener extends HttpGetDataListener {

    private ReadHttpPost ticketPost;
    Context context;
    public TicketListener(Context context, String order_uuid, String step_key, ArrayList<String> postName, ArrayList<String> postBody,
                                    HttpGetDataListener.SuccessCallback successCallback,
                                    HttpGetDataListener.FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.context = context;

        // This is read before the network check, so the cached token is looked up even when no
        // request is sent.
        String user_token = Config.getCachedToken(context);
        try{
            checkNetworkAvailable( context );
            ticketPost = (ReadHttpPost) new ReadHttpPost(Config.genUrlForTicket(user_token, order_uuid, step_key), this ,generateParams(postName, postBody)).execute();
        } catch (NetworkUnavailableException e){
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the two lists by index: names [a, b] with values [1, 2] give a=1 and b=2. body must be
     * at least as long as name, and extra values are ignored. If either list is null, the form
     * body is empty.
     */
    private ArrayList<NameValuePair> generateParams(ArrayList<String> name, ArrayList<String> body) throws JSONException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        if((name != null)&&(body != null)) {
            for (int i = 0; i < name.size(); i++) {
                params.add(new BasicNameValuePair(name.get(i), body.get(i)));
            }
        }
        return params;
    }

    @Override
    public void getDataUrl(String data){
        System.out.println(data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            if(jsonObj.getInt("error_code") == Config.REQUEST_SUCCESS){
                // Android's org.json converts a non-string actions value, such as an array, to its
                // JSON text.
                successCallback.onSuccess(jsonObj.getString("actions"));
            } else {
                ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
                failCallback.onFail(errorData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures carry this fixed text rather than the exception message.
            ErrorData errorData = new ErrorData("Json parsing error");
            failCallback.onFail(errorData);
        }
    }

}
