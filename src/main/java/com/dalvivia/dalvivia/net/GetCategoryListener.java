/*
 * Loads the category list for a district and hands the parsed categories to a nested
 * SuccessCallback. The constructor checks the network and starts a ReadHttpGet with this listener
 * as receiver. getDataUrl reads "categories" and builds one CategoryData per entry from id, title
 * and iphone_image. It attaches each entry's raw "items" array and collects only the entries that
 * have one.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.CategoryData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryListener extends HttpGetDataListener {
    private ReadHttpGet httpGetCategory;
    /**
     * This field hides the parent's successCallback so the constructor can store the nested
     * callback type, whose onSuccess takes the category list.
     */
    protected SuccessCallback successCallback;

    public GetCategoryListener(Context ctx, int district, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpGetCategory = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetCategory(district), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            // An unreachable network sends the fixed code 14 to failCallback. IOException and
            // NoSuchAlgorithmException are only printed.
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }

    @Override
    public void getDataUrl(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            int error_code = jsonObj.getInt("error_code");
            if (error_code == Config.REQUEST_SUCCESS) {
                JSONArray categoryArray = jsonObj.getJSONArray("categories");
                int size = categoryArray.length();
                ArrayList<CategoryData> categoryList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject categoryObj = categoryArray.getJSONObject(i);
                    CategoryData categoryData = new CategoryData(categoryObj.getInt("id"),
                    categoryObj.getString("title"),
                    categoryObj.getString("iphone_image"));
                    JSONArray itemList = categoryObj.optJSONArray("items");
                    // A category with no "items" array, or whose "items" is not an array, is left
                    // out of the list, although its three fields were still required. For example,
                    // three entries where the second lacks "items" give a list of two.
                    if(itemList != null){
                        // The JSONArray is stored as it is. Its contents are not parsed or checked
                        // here.
                        categoryData.setItemList(itemList);
                        categoryList.add(categoryData);
                    }
                }
                // The callback may throw MalformedURLException. That exception is caught below and
                // goes to the fail callback.
                successCallback.onSuccess(categoryList);
            } else {
                ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
                failCallback.onFail(errorData);
            }
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(e.getMessage());
            failCallback.onFail(errorData);
        }

    }

    public interface SuccessCallback {
        /**
         * Only this callback may throw MalformedURLException, and getDataUrl reports it through
         * failCallback with the exception message.
         */
        void onSuccess(ArrayList<CategoryData> categoryList) throws MalformedURLException;
    }
}
