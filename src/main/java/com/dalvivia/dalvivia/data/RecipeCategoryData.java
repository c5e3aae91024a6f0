/*
 * Pairs a recipe category id with its image URL.
 */
package com.dalvivia.dalvivia.data;

//菜谱的目录
public class RecipeCategoryData {
    public int id;
    public String imgURL;

    public RecipeCategoryData(int id, String imgURL) {
        this.id = id;
        this.imgURL = imgURL;
    }
}
