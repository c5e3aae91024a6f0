/*
 * Groups goods under the child categories of one category: childCategoryItemsMap holds the goods
 * for each child id, and childCategoryInfos keeps ids and titles in first-seen order. Titles given
 * through addChildCategoryId are kept, while goods whose category was never registered get an info
 * entry with an empty title. Calling addChildCategoryId for each child before adding goods keeps
 * the titles, because it does nothing once the id is already in the map.
 */
package com.dalvivia.dalvivia.data;

import java.util.ArrayList;
import java.util.HashMap;

//某个分类下的子类及其商品
public class CategoryListData {
    public HashMap<Integer, ChildCategoryList> childCategoryItemsMap = new HashMap<Integer, ChildCategoryList>();  //子类的列表
    public ArrayList<ChildCategoryInfo> childCategoryInfos = new ArrayList<ChildCategoryInfo>();    //子类的信息

    public CategoryListData() {
    }

    //添加子类的标题
    public void addChildCategoryId(int id, String title) {
        // The map also serves as the duplicate check, so a second call with the same id keeps the
        // first title.
        if (!childCategoryItemsMap.containsKey(id)) {
            childCategoryItemsMap.put(id, new ChildCategoryList(id));
            childCategoryInfos.add(new ChildCategoryInfo(id, title));
        }
    }

    //将某个物品分到某个子类中去
    public void addChildCategoryItem(GoodsData goodsData) {
        int category_id = goodsData.category;
        if (childCategoryItemsMap.containsKey(category_id)) {
            childCategoryItemsMap.get(category_id).addGoods(goodsData);
        } else {
            ChildCategoryList childCategoryList = new ChildCategoryList(category_id);
            childCategoryList.addGoods(goodsData);
            childCategoryItemsMap.put(category_id, childCategoryList);
            // Scans childCategoryInfos so that an id already listed there does not get a second,
            // untitled entry.
            if (!hasChildCategory(category_id)) {
                childCategoryInfos.add(new ChildCategoryInfo(category_id, ""));
            }
        }
    }

    /**
     * Linear search by id; an empty list gives false.
     */
    private boolean hasChildCategory(int category_id) {
        int size = childCategoryInfos.size();
        boolean has = false;
        for (int i = 0; i < size; i++) {
            if (childCategoryInfos.get(i).id == category_id) {
                has = true;
                break;
            }
        }
        return has;
    }

    public class ChildCategoryInfo {
        public int id;
        public String title = "";

        public ChildCategoryInfo(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public class ChildCategoryList {
        public int id;
        public ArrayList<GoodsData> goodsList = new ArrayList<GoodsData>();

        public ChildCategoryList(int id) {
            this.id = id;
        }

        public void addGoods(GoodsData goodsData) {
            goodsList.add(goodsData);
        }
    }
}
