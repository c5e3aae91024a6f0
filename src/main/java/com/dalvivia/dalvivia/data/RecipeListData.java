package com.dalvivia.dalvivia.data;

import java.util.ArrayList;

//菜谱的列表
public class RecipeListData {
    public String title;
    public ArrayList<RecipeData> recipeList;

    /**
     * The list starts empty, and addRecipe adds recipes to it in order.
     */
    public RecipeListData(String title) {
        this.title = title;
        recipeList = new ArrayList<RecipeData>();
    }

    public void addRecipe(RecipeData recipeData) {
        recipeList.add(recipeData);
    }
}
