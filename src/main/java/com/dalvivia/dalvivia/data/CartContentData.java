/*
 * Pairs a cart quantity with one goods record; the no-argument constructor starts with a fresh,
 * empty GoodsData rather than null.
 */
package com.dalvivia.dalvivia.data;

//购物车内的物品内容
public class CartContentData {
    public int number;
    public GoodsData goodData;

    public CartContentData() {
        goodData = new GoodsData();
    }

    //数量和商品
    public CartContentData(int number, GoodsData goodsData) {
        this.goodData = goodsData;
        this.number = number;
    }
}
