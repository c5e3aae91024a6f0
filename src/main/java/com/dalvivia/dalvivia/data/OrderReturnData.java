/*
 * Holds the result of submitting an order: result type, order uuid and total price, all stored
 * exactly as passed.
 */
package com.dalvivia.dalvivia.data;

//点击提交订单后获得的信息
public class OrderReturnData {
    public String resultType;   //订单创建的类型
    public String uuid;
    public String price;        //订单总金额

    public OrderReturnData(String rt, String uuid, String price) {
        this.resultType = rt;
        this.uuid = uuid;
        this.price = price;
    }
}
