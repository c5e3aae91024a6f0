/*
 * Fetches one category by id and builds a CategoryListData that holds its child categories and its
 * goods. The constructor checks the network and starts a ReadHttpGet with this listener.
 * getDataUrl parses the JSON reply, adding every child id/title pair first and then one GoodsData
 * per item, and calls the nested SuccessCallback only once both passes are done. A server
 * error_code or malformed JSON both reach the inherited failCallback as ErrorData.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.CategoryListData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoryListListener extends HttpGetDataListener {
    private ReadHttpGet httpGetCategoryList;
    /**
     * This field uses the nested SuccessCallback type, so onSuccess can take a CategoryListData.
     * It hides the parent's field of the same name, and the constructor sets this one, not the
     * parent's.
     */
    protected SuccessCallback successCallback;

    public GetCategoryListListener(Context ctx, int categoryId, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            httpGetCategoryList = (ReadHttpGet) new ReadHttpGet(Config.genUrlForGetCategoryList(categoryId), this).execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            // Only an unreachable network reaches failCallback from the constructor, with the
            // fixed code 14. The other two exceptions are only printed.
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }

    }

    @Override
    public void getDataUrl(String data) {
        System.out.println("data" + data);
        try {
            // Any missing key on any item aborts the whole parse in the catch below. In that case
            // successCallback is not called, and failCallback gets the parse error.
            JSONObject jsonObj = new JSONObject(data);
            int error_code = jsonObj.getInt("error_code");
            if (error_code == Config.REQUEST_SUCCESS) {
                // Children are added before items, so a bad child entry stops the parse before any
                // goods are read.
                CategoryListData categoryListData = new CategoryListData();
                JSONArray childCategory = jsonObj.getJSONArray("childCategories");
                System.out.println(childCategory.toString());
                int childSize = childCategory.length();
                for (int i = 0; i < childSize; i++) {
                    // Each child is fetched by index twice, once for "id" and once for "title". An
                    // entry missing either key, or one that is not an object, throws.
                    categoryListData.addChildCategoryId(childCategory.getJSONObject(i).getInt("id"), childCategory.getJSONObject(i).getString("title"));
                }
                JSONArray itemArray;
                int itemSize;
                // "items" arrives either as an array or as a keyed object
                if (jsonObj.optJSONObject("items") == null) {
                    // optJSONObject returns null when "items" is absent as well as when it is an
                    // array. For a missing key, getJSONArray then throws, and failCallback gets
                    // that message.
                    itemArray = jsonObj.getJSONArray("items");
                    itemSize = itemArray.length();
                    for (int i = 0; i < itemSize; i++) {
                        JSONObject item = itemArray.getJSONObject(i);
                        // Each item needs all fifteen keys. "id", "category" and "storage" are
                        // read as ints and the other twelve as strings.
                        categoryListData.addChildCategoryItem(new GoodsData(
                                item.getInt("id"),
                                item.getString("title"),
                                item.getString("text"),
                                item.getString("img_url"),
                                item.getString("price"),
                                item.getString("original_price"),
                                item.getString("specifications"),
                                item.getString("unit"),
                                item.getInt("category"),
                                item.getInt("storage"),
                                item.getString("isnew"),
                                item.getString("discount"),
                                item.getString("getfree"),
                                item.getString("getfree1"),
                                item.getString("getfree1of2")));
                    }
                } else {
                    // In the keyed form the keys are not used. Only the value under each key is
                    // parsed, in the order the key iterator yields them.
                    Iterator<String> itemKeys = jsonObj.getJSONObject("items").keys();
                    while (itemKeys.hasNext()){
                        String key = itemKeys.next();
                        // "items" is looked up again on every pass. Each value must itself be an
                        // object with the same fifteen GoodsData keys as the array form.
                        JSONObject item = jsonObj.getJSONObject("items").getJSONObject(key);
                        categoryListData.addChildCategoryItem(new GoodsData(
                                item.getInt("id"),
                                item.getString("title"),
                                item.getString("text"),
                                item.getString("img_url"),
                                item.getString("price"),
                                item.getString("original_price"),
                                item.getString("specifications"),
                                item.getString("unit"),
                                item.getInt("category"),
                                item.getInt("storage"),
                                item.getString("isnew"),
                                item.getString("discount"),
                                item.getString("getfree"),
                                item.getString("getfree1"),
                                item.getString("getfree1of2")));
                    }
                }
                // Empty "childCategories" and empty "items" still reach this call, with an empty
                // CategoryListData.
                successCallback.onSuccess(categoryListData);
            } else {
                // Any error_code other than Config.REQUEST_SUCCESS is passed through unchanged as
                // the ErrorData code.
                ErrorData errorData = new ErrorData(jsonObj.getInt("error_code"));
                failCallback.onFail(errorData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(e.getMessage());
            failCallback.onFail(errorData);
        }

    }

    /**
     * Receives the fully built category data. It is called at most once per getDataUrl call, and
     * only after every child and item parsed.
     */
    public interface SuccessCallback {
        void onSuccess(CategoryListData categoryListData);
    }
}
