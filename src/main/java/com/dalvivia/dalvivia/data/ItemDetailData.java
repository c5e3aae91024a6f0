/*
 * Holds one product's detailed record: formatted prices, a tip, stock, up to two tags and a list
 * of related goods filled later through addRelatedItem. Tags are chosen in the same order and by
 * the same rule as in GoodsData.
 */
package com.dalvivia.dalvivia.data;

import java.util.ArrayList;

//某个商品的详细信息
public class ItemDetailData {
    public int id;
    public String title;
    public String unit;
    public String description;
    public String itemImg;
    public String detailImg;
    public String price;
    public double priceDouble;
    public String originalPrice;
    public String tip;
    public String tag1 = null;
    public String tag2 = null;
    public ArrayList<GoodsData> relatedItemList;
    public int storage;

    //物品的id、单位、标题、描述、列表图片、详细信息图片、价格、市场价格、提醒、库存以及各个标签的开关
    public ItemDetailData(int id, String unit, String title, String description, String itemImg, String detailImg, String price, String originalPrice, String tip, int storage, String isnew, String discount, String getfree, String getfree1, String getfree1of2) {
        // Starts empty; related goods are appended one at a time by addRelatedItem.
        this.relatedItemList = new ArrayList<GoodsData>();
        this.id = id;
        this.unit = unit;
        this.title = title;
        this.description = description;
        this.itemImg = itemImg;
        this.detailImg = detailImg;
        // Always formatted, unlike originalPrice: "8" and "box" give "￥8/box".
        this.price = "￥" + price + "/" + unit;
        this.priceDouble = Double.parseDouble(price);
        // An empty or "0" market price becomes "", so there is no market price text; any other
        // value gets the same ￥/unit form, e.g. "10" gives "￥10/box". Only those two exact strings
        // are caught, so "0.00" is still formatted.
        if (originalPrice.equals("") || originalPrice.equals("0")) {
            this.originalPrice = "";
        } else {
            this.originalPrice = "￥" + originalPrice + "/" + unit;
        }
        this.tip = tip;
        this.storage = storage;

        // tag1 gets the first flag equal to "1" in the order isnew, discount, getfree, getfree1,
        // getfree1of2; each later set flag overwrites tag2.
        if (isnew.equals("1")) {
            this.tag1 = "isnew";
        }

        if (discount.equals("1")) {
            if (tag1 == null) {
                this.tag1 = "discount";
            } else {
                this.tag2 = "discount";
            }
        }

        if (getfree.equals("1")) {
            if (tag1 == null) {
                this.tag1 = "getfree";
            } else {
                this.tag2 = "getfree";
            }
        }

        if (getfree1.equals("1")) {
            if (tag1 == null) {
                this.tag1 = "getfree1";
            } else {
                this.tag2 = "getfree1";
            }
        }

        if (getfree1of2.equals("1")) {
            if (tag1 == null) {
                this.tag1 = "getfree1of2";
            } else {
                this.tag2 = "getfree1of2";
            }
        }
    }

    public void addRelatedItem(GoodsData relatedItem) {
        relatedItemList.add(relatedItem);
    }
}
