/*
 * Pairs a slider's header image URL with a list of goods.
 */
package com.dalvivia.dalvivia.data;

import java.util.ArrayList;

//滑动栏中的一些产品的信息
public class SliderData {
    public String headImgURL;   //分类的头图
    /**
     * Raw type; the constructor replaces this initial list with the one passed in, so it is null
     * if null is passed.
     */
    public ArrayList itemList = new ArrayList<GoodsData>();

    public SliderData(String headImgURL, ArrayList<GoodsData> itemList) {
        this.headImgURL = headImgURL;
        this.itemList = itemList;
    }
}
