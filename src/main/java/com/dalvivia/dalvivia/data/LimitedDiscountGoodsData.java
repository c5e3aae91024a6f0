/*
 * A time-limited discount product built on GoodsData, adding a new-user-only flag, discount text,
 * and start and end times.
 */
package com.dalvivia.dalvivia.data;

//限拍的商品
public class LimitedDiscountGoodsData extends GoodsData {
    public boolean newUserOnly;
    public String discount;
    public String startTime;
    public String endTime;
    /**
     * Hides GoodsData.storage, so the value set here is seen only through a
     * LimitedDiscountGoodsData reference.
     */
    public int storage;

    public LimitedDiscountGoodsData(int id, String title, String imgURL, String price, String unit, boolean newUserOnly, String discount, String startTime, String endTime, int storage) {
        this.id = id;
        this.title = title;
        this.imgURL = imgURL;
        // Same price text as GoodsData, e.g. "9.9" and "kg" give "￥9.9/kg".
        this.price = "￥" + price + "/" + unit;
        this.priceDouble = Double.parseDouble(price);
        this.newUserOnly = newUserOnly;
        this.discount = discount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.storage = storage;
    }
}
