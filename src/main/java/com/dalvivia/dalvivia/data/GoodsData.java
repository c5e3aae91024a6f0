/*
 * Holds one product as used in lists, with price strings already formatted and up to two promotion
 * tags chosen from five flags. The full constructor builds the price text from price and unit and
 * parses price into priceDouble. The no-argument constructor leaves the fields at their defaults,
 * for subclasses or for filling in later.
 */
package com.dalvivia.dalvivia.data;

public class GoodsData {
    public int id;
    public String title = "";
    public String text = "";
    public String imgURL = "";
    public String price = "";
    /**
     * Numeric form of price; the full constructor throws NumberFormatException if price is not a
     * decimal string.
     */
    public double priceDouble;
    public String specification;
    public String originalPrice;
    /**
     * tag1 gets the first flag set in the order isnew, discount, getfree, getfree1, getfree1of2,
     * and each later set flag overwrites tag2, so with three or more flags only the first and last
     * are kept.
     */
    public String tag1 = null;
    public String tag2 = null;
    public int category;
    public int storage;

    public GoodsData() {
    }

    //产品的id、名称、简介、图片、价格、市场价、规格、单位、目录、
    //库存以及各个标签的开关
    public GoodsData(int id, String title, String text, String imgURL, String price, String originalPrice, String specification, String unit, int category, int storage, String isnew, String discount, String getfree, String getfree1, String getfree1of2) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.imgURL = imgURL;
        // For example, price "12.5" and unit "kg" give "￥12.5/kg".
        this.price = "￥" + price + "/" + unit;
        this.priceDouble = Double.parseDouble(price);
        this.originalPrice = "市场价：￥" + originalPrice;
        this.specification = specification;
        this.category = category;
        this.storage = storage;

        // A flag counts only when it equals "1" exactly; a null flag throws NullPointerException.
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
}
