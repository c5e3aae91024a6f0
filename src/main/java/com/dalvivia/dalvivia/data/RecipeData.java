/*
 * Holds one recipe's texts and image, plus at most one linked goods item.
 */
package com.dalvivia.dalvivia.data;

//菜谱信息
public class RecipeData {
    public int id;
    public String title;
    public String slogan;
    public String description;
    public String imgURL;
    public GoodsData item;

    public RecipeData(int id, String title, String slogan, String description, String imgURL) {
        this.id = id;
        this.title = title;
        // Turns each literal "<br />" into a newline; replaceAll treats the pattern as a regex,
        // and a null slogan throws NullPointerException.
        slogan = slogan.replaceAll("<br />", "\n");
        this.slogan = slogan;
        this.description = description;
        this.imgURL = imgURL;
    }

    /**
     * Replaces rather than appends, so only the last item set is kept.
     */
    public void addItem(GoodsData item) {
        this.item = item;
    }
}
