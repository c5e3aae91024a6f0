/*
 * Fetches one item's detail for a district and user token, and builds an ItemDetailData from it.
 * The constructor checks the network and starts a ReadHttpGet with this listener. getDataUrl reads
 * the "item" object into ItemDetailData, then appends one GoodsData per entry of "related_items".
 * It calls the nested SuccessCallback only after both steps finish. A non-success error_code or
 * any JSON error goes to failCallback.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.ItemDetailData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetItemDetailListener extends HttpGetDataListener {
    private ReadHttpGet httpGetItemDetail;
    /**
     * This field hides the parent's successCallback so onSuccess can take an ItemDetailData.
     */
    protected SuccessCallback successCallback;

    public GetItemDetailListener(Context ctx, int district, String userToken, int itemId, SuccessCallback successCallback, FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        try {
            checkNetworkAvailable(ctx);
            System.out.println("aaa");
            httpGetItemDetail = (ReadHttpGet) new ReadHttpGet(Config.genUrlForItemDetail(district, userToken, itemId), this).execute();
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
                JSONObject itemDetail = jsonObj.getJSONObject("item");
                // The fifteen ItemDetailData arguments differ from the GoodsData ones. They
                // include "content_image_mobile" and "tip" but not "specifications" or "category",
                // and "unit" is passed second, before "title". "id" and "storage" are the only
                // ints, and a missing key throws before anything is built.
                ItemDetailData itemDetailData = new ItemDetailData(
                        itemDetail.getInt("id"),
                        itemDetail.getString("unit"),
                        itemDetail.getString("title"),
                        itemDetail.getString("text"),
                        itemDetail.getString("img_url"),
                        itemDetail.getString("content_image_mobile"),
                        itemDetail.getString("price"),
                        itemDetail.getString("original_price"),
                        itemDetail.getString("tip"),
                        itemDetail.getInt("storage"),
                        itemDetail.getString("isnew"),
                        itemDetail.getString("discount"),
                        itemDetail.getString("getfree"),
                        itemDetail.getString("getfree1"),
                        itemDetail.getString("getfree1of2"));
                // "related_items" is required. A missing key discards the item detail already
                // parsed, and the fail callback gets the parse error.
                JSONArray relatedItems = jsonObj.getJSONArray("related_items");
                int size = relatedItems.length();
                for (int i = 0; i < size; i++) {
                    JSONObject item = relatedItems.getJSONObject(i);
                    // Related items use the same fifteen-key GoodsData layout as the category
                    // list. They are added in array order, and an empty array leaves the detail
                    // with no related items.
                    itemDetailData.addRelatedItem(new GoodsData(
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
                // At this point the detail holds its own fields plus every related item, so the
                // callback never sees a partial object.
                successCallback.onSuccess(itemDetailData);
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
         * Called once for each success reply, with the fully assembled detail.
         */
        void onSuccess(ItemDetailData itemDetailData);
    }
}
