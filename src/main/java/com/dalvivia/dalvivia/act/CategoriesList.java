/*
 * Shows the goods of one category, whose id comes from the launching intent's "id" extra, once its
 * child categories arrive from the network. onCreate binds the views and registers the cart bar,
 * then sets up the toolbar, then reads the id, then starts the request; getItems relies on the id
 * and the progress bar being set by then. On success, exactly one child category becomes one plain
 * list and two or more become swipeable tabs over a pager. With none, only the spinner is hidden.
 * The cart bar registered in initialize is unregistered in onDestroy.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvivia.dalvivia.CartBarManager;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.SlidingTabLayout;
import com.dalvivia.dalvivia.adapter.CategoryPagerAdapter;
import com.dalvivia.dalvivia.adapter.GoodsListAdapter;
import com.dalvivia.dalvivia.data.CategoryListData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetCategoryListListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.PostOrderCartListener;

public class CategoriesList extends ActionBarActivity {
    ProgressBar circleProgressBar;
    Toolbar toolbar;
    private int categoryId;
    CartBarManager cartBarManager;
    Context context;
    Bundle bundle;
    LinearLayout single_category_list;
    SlidingTabLayout tab;
    ViewPager viewPager;

    GetCategoryListListener getCategoryListListener;
    PostOrderCartListener postOrderCartListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_list);
        initialize();
        setToolBar();
        getCategoryId();
        getItems();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerBar call in initialize and runs before super.onDestroy, while the
        // manager field is still set.
        cartBarManager.unregisterBar();
        super.onDestroy();
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        tab = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        single_category_list = (LinearLayout) findViewById(R.id.single_category_list);

        context = this;
        // The cart bar is attached to the activity's content root, so setContentView must already
        // have run.
        cartBarManager = new CartBarManager(context, getWindow().getDecorView().findViewById(android.R.id.content));

        circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setIndeterminate(false);
        // The action name is the same one ItemDetail broadcasts, with the cart total, after each
        // add or remove.
        cartBarManager.registerBar("cart_info_of_changes", null, null);
    }

    private void setToolBar() {
        toolbar.setTitle("精选");
        toolbar.setTitleTextColor(0xFF689A3A);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Any change to the framework fragment back stack closes this activity.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                finish();
            }
        });

        // The up arrow only finishes; no result is set for the caller.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getCategoryId() {
        bundle = getIntent().getExtras();
        // The launching intent must carry extras. An absent "id" key reads as 0.
        categoryId = bundle.getInt("id");
    }

    private void getItems() {
        // The spinner stays up until the success callback hides it.
        circleProgressBar.setVisibility(View.VISIBLE);
        getCategoryListListener = new GetCategoryListListener(context, categoryId,
            new GetCategoryListListener.SuccessCallback() {
                @Override
                public void onSuccess(CategoryListData categoryListData) {
                    // With one child category there are no tabs. That child's id is looked up in
                    // childCategoryItemsMap, and its goods fill a full-size ListView through
                    // GoodsListAdapter. The list is added into single_category_list.
                    if (categoryListData.childCategoryInfos.size() == 1) {
                        ListView categoryListView = new ListView(context);
                        int category_id = categoryListData.childCategoryInfos.get(0).id;
                        CategoryListData.ChildCategoryList childCategoryList = categoryListData.childCategoryItemsMap.get(category_id);
                        GoodsListAdapter gd = new GoodsListAdapter(context, childCategoryList.goodsList);
                        categoryListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        single_category_list.addView(categoryListView);
                        categoryListView.setAdapter(gd);
                        circleProgressBar.setVisibility(View.GONE);
                    } else if (categoryListData.childCategoryInfos.size() > 1) {
                        viewPager.setAdapter(new CategoryPagerAdapter(context, categoryListData));
                        tab.setCustomTabView(R.layout.category_sliding_tab, 0);
                        tab.setViewPager(viewPager);
                        circleProgressBar.setVisibility(View.GONE);
                    } else {
                        circleProgressBar.setVisibility(View.GONE);
                    }
                }
            }, new HttpGetDataListener.FailCallback() {
                @Override
                public void onFail(ErrorData errorData) {
                    // Error code 14 replaces this screen with NetworkUnavailable and finishes it.
                    // Any other error shows its text as a short toast and leaves the activity
                    // open.
                    if (errorData.errorCode == 14) {
                        Intent intent = new Intent(context, NetworkUnavailable.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );
    }

}
