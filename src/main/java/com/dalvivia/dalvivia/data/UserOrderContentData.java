/*
 * One line of an order, with every value kept as a string; price gets a ￥ prefix, e.g. "3.5"
 * becomes "￥3.5".
 */
package com.dalvivia.dalvivia.data;

//订单中的内容
public class UserOrderContentData {
    public String title;
    public String quantity;
    public String unit;
    public String price;

    public UserOrderContentData(String title, String quantity, String unit, String price) {
        this.title = title;
        this.quantity = quantity;
        this.unit = unit;
        this.price = "￥" + price;
    }
}
