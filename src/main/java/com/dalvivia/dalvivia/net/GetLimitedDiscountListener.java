/*
 * Loads the limited-time discount goods for a user token and district and hands them over as a
 * list. The constructor checks the network and starts a ReadHttpGet with this listener. getDataUrl
 * turns each "limitedDiscounts" entry into a LimitedDiscountGoodsData, in array order. It then
 * calls the nested SuccessCallback with the list, or calls failCallback on a non-success
 * error_code or a JSON error.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.LimitedDiscountGoodsData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLimitedDiscountListener extends HttpGetDataListener {
    private ReadHttpGet httpGetLimitedDiscount;
    /**
     * This field hides the parent's successCallback so onSuccess can take the discount list.
     */
    protected SuccessCallback successCallback;

    public GetLimitedDiscountListener(Context ctx, String userToken, int district, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            // The URL builder takes userToken before district, the reverse of the constructor's
            // parameter order.
            httpGetLimitedDiscount = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetLimitedDiscount(userToken, district), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            // An unreachable network sends the fixed code 14 to failCallback. The other two
            // exceptions are only printed.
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
                JSONArray discountItems = jsonObj.getJSONArray("limitedDiscounts");
                int size = discountItems.length();
                ArrayList<LimitedDiscountGoodsData> discountList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject item = discountItems.getJSONObject(i);
                    // Each entry needs all ten keys. The id comes from "item_id", not "id", and
                    // "new_user_only" is read with getBoolean. "start_time" and "end_time" stay as
                    // unparsed strings.
                    discountList.add(new LimitedDiscountGoodsData(
                            item.getInt("item_id"),
                            item.getString("title"),
                            item.getString("img_url"),
                            item.getString("price"),
                            item.getString("unit"),
                            item.getBoolean("new_user_only"),
                            item.getString("discount"),
                            item.getString("start_time"),
                            item.getString("end_time"),
                            item.getInt("storage")));
                }
                // An empty array still reaches onSuccess, with an empty list. One bad entry throws
                // first and discards the whole list.
                successCallback.onSuccess(discountList);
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
        /**
         * Receives every discount entry of one reply, in the reply's order.
         */
        void onSuccess(ArrayList<LimitedDiscountGoodsData> discountList);
    }
}
