/*
 * Holds one slider entry's id, items string and two image URLs, all stored as passed.
 */
package com.dalvivia.dalvivia.data;

//在滑动条中的简洁信息
public class SliderImageData {
    public int id;
    public String items;
    public String imageURL;
    public String headImageURL;

    public SliderImageData(int id, String items, String imageURL, String headImageURL) {
        this.id = id;
        this.items = items;
        this.imageURL = imageURL;
        this.headImageURL = headImageURL;
    }
}
