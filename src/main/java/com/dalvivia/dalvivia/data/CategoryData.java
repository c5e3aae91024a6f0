/*
 * A home-page category with its id, title and image, plus the goods that setItemList builds from a
 * JSON array of item objects.
 */
package com.dalvivia.dalvivia.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

//首页的分类及其商品
public class CategoryData {
    public int id;
    public String title;
    public String image;
    /**
     * Starts empty and changes only through setItemList.
     */
    public ArrayList<GoodsData> itemList = new ArrayList<GoodsData>();

    public CategoryData(int id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }

    public void setItemList(JSONArray items) throws JSONException {
        // Clearing first makes each call replace the list; calling with 3 items and then with 2
        // leaves 2.
        itemList.clear();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Every listed key must be present with the right type, or getInt/getString throws
            // JSONException and the list keeps only the items read so far.
            itemList.add(new GoodsData(item.getInt("id"),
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
}
