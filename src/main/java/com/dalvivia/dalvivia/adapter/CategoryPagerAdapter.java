/*
 * Gives a ViewPager one page per child category of a CategoryListData. Each page is a new ListView
 * of that child's goods, and each tab title is the child's title.
 */
package com.dalvivia.dalvivia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvivia.dalvivia.data.CategoryListData;

//每个子类一页商品列表，标题用于标签栏
public class CategoryPagerAdapter extends PagerAdapter {
    private Context context;
    private CategoryListData categoryListData;

    public CategoryPagerAdapter(Context context, CategoryListData categoryListData) {
        this.context = context;
        this.categoryListData = categoryListData;
    }

    @Override
    public int getCount() {
        // Page count equals the number of child categories, in the same order as the tabs.
        return categoryListData.childCategoryInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The child's id, not the page position, is the key into childCategoryItemsMap, so every
        // listed child needs an entry there.
        int id = categoryListData.childCategoryInfos.get(position).id;
        ListView listView = new ListView(context);
        listView.setAdapter(new GoodsListAdapter(context, categoryListData.childCategoryItemsMap.get(id).goodsList));
        container.addView(listView);
        // The ListView itself is returned as the page key, which is why isViewFromObject compares
        // by identity and destroyItem can cast it back to a View.
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categoryListData.childCategoryInfos.get(position).title;
    }
}
