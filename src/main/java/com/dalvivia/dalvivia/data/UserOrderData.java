/*
 * Builds one user order from server fields. The short constructor joins the item titles into
 * content and prefixes price with ￥; the long one keeps price as given, cuts delivery_time, joins
 * district and address, and fills contentList instead of content. Both convert create_time through
 * Config.transStampToNormal and turn the color keyword into an ARGB int. setSelfpickup adds the
 * pickup details after construction.
 */
package com.dalvivia.dalvivia.data;

import com.dalvivia.dalvivia.Config;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户的订单
public class UserOrderData {
    /**
     * ARGB value set by setStatusColor; it stays 0, fully transparent, for an unrecognised
     * keyword.
     */
    public int statusColor;     //状态的颜色
    public String status;       //订单当前的状态
    public String uuid;         //订单的编号
    public String createTime;   //创建的时间
    public String price;        //总金额
    public String content;      //订单中商品名称的拼接
    public ArrayList<UserOrderContentData> contentList = new ArrayList<UserOrderContentData>();
    public String deliveryTime; //配送的时间
    public String address;      //配送的地址
    public String phone;        //联系的电话

    /**
     * These defaults hold until setSelfpickup is called: the literal string "null", 0 and -1.
     */
    public String serial = "null";  //自提位置的编号
    public int selfpickup = 0;  //是否自提
    public int spid = -1;   //自提点的id

    //不同的版本的构造函数，根据订单获得数据
    public UserOrderData(String uuid, String create_time, String price, JSONArray content, String order_label, String order_color) {
        this.uuid = uuid;
        this.price = "￥" + price;
        try {
            // On a ParseException the stack trace is printed and createTime stays null.
            this.createTime = Config.transStampToNormal(create_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setContent(content);
        status = order_label;
        setStatusColor(order_color);
    }

    //根据订单的信息获得信息
    public UserOrderData(String uuid, String create_time, String price, JSONArray content, String order_label, String order_color, String delivery_time, String district_title, String customer_address, String customer_phone) {
        this.uuid = uuid;
        // Unlike the short constructor, price gets no ￥ prefix here.
        this.price = price;
        // Keeps the characters at indices 5 to 15, an 11-character slice; a string shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        this.deliveryTime = delivery_time.substring(5, 16);
        // Joined with one space; a null part shows up as "null" in the text.
        this.address = district_title + " " + customer_address;
        this.phone = customer_phone;
        try {
            this.createTime = Config.transStampToNormal(create_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setContentList(content);
        status = order_label;
        setStatusColor(order_color);
    }

    public void setSelfpickup(int self_pickup, String serial_num, int selfpickupId) {
        serial = serial_num;
        selfpickup = self_pickup;
        spid = selfpickupId;
    }

    //获得订单中的内容
    private void setContent(JSONArray contentArray) {
        // Titles are joined with "、" and no separator follows the last one, so titles A, B and C
        // give "A、B、C".
        StringBuilder contentString = new StringBuilder();
        for (int i = 0; i < contentArray.length(); i++) {

            // An entry without a title prints its trace and adds no text, but its separator is
            // still appended, so two separators can end up next to each other.
            try {
                contentString.append(((JSONObject) contentArray.get(i)).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i != contentArray.length() - 1) {
                contentString.append("、");
            }
        }
        content = contentString.toString();
    }

    //获得订单内容列表
    private void setContentList(JSONArray content) {
        // Each entry needs title, quantity, unit and price; an entry missing any of them prints
        // its trace and is skipped, and the rest are still added.
        int size = content.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) content.get(i);
                UserOrderContentData userOrderContentData = new UserOrderContentData(jsonObject.getString("title"), jsonObject.getString("quantity"), jsonObject.getString("unit"), jsonObject.getString("price"));
                contentList.add(userOrderContentData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //设置选中的状态
    private void setStatus(int status, int paid, int pay_delay, String payment) {
        switch (status) {
            case 0:
                this.status = "订单取消";
                break;
            case 1:
                if (paid == 1) {
                    this.status = "正在切配";
                } else if (pay_delay == 0 && payment.equals("offline")) {
                    this.status = "正在切配";
                } else if (pay_delay == 0 && !payment.equals("offline")) {
                    this.status = "等待支付";
                } else if (pay_delay == 1 && payment.equals("offline")) {
                    this.status = "正在切配";
                } else if (pay_delay == 1 && !payment.equals("offline")) {
                    this.status = "正在称重";
                }
                break;
            case 2:
                if (paid == 1) {
                    this.status = "等待配送";
                } else if (payment.equals("offline")) {
                    this.status = "等待配送";
                } else {
                    this.status = "等待支付";
                }
                break;
            case 21:
                if (paid == 1) {
                    this.status = "正在配送";
                } else if (payment.equals("offline")) {
                    this.status = "正在配送";
                } else {
                    this.status = "等待支付";
                }
                break;
            case 3:
                this.status = "成功送达";
                break;
            default:
                break;
        }
    }

    //设置与状态相匹配的颜色
    private void setStatusColor(String status_color) {
        // A String switch compares with equals; a null status_color throws NullPointerException,
        // and any other keyword leaves statusColor unchanged.
        switch (status_color) {
            case "success":
                statusColor = 0xff689a3a;
                break;
            case "warning":
                statusColor = 0xffdd9004;
                break;
            case "default":
                statusColor = 0xff909090;
                break;
            case "danger":
                // Alpha c8 makes this color partly transparent, unlike the three fully opaque ff
                // colors above.
                statusColor = 0xc8fe070a;
                break;
        }
    }
}
