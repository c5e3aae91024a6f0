/*
 * Collects the fields sent when an order is submitted. The constructor loads the token, district
 * and cart items from Config's cache using the given Context. The other fields start at defaults
 * and are set by the caller before submitting.
 */
package com.dalvivia.dalvivia.data;

import android.content.Context;

import com.dalvivia.dalvivia.Config;

import java.util.ArrayList;

//结算页面提交的订单数据
public class SubmitOrderData {
    public String user_token;
    public int district;
    /**
     * Starts at -1 until a building is chosen.
     */
    public int customerAddressBuilding = -1; //选取的楼号单元
    public String customerPhone = ""; //选取的电话号码
    public String customerName = ""; //选取的名字
    public String customerMsg = ""; //留言内容
    /**
     * Starts at -1 until a delivery time is set.
     */
    public int deliveryTime = -1;
    public String payment = "alipay"; //网上支付方式
    public String giftCode = ""; //有的话则填充
    public String confirmRepeat = "NO";
    public ArrayList<CartContentData> cartItemList;

    //选取的小区或自提点和自提位置
    public String addressFull;
    public boolean selfPickUp;
    public String self_pickup_address;

    //从缓存读取token、小区和购物车内容
    public SubmitOrderData(Context context) {
        this.user_token = Config.getCachedToken(context);
        this.district = Config.getCachedDistrict(context);
        cartItemList = Config.getAllCachedOrder(context);
    }
}
