/*
 * Builds one clickable tab per page of a ViewPager's adapter inside a horizontally scrolling
 * LinearLayout, and keeps the highlighted tab in step with the pager. setCustomTabView must run
 * before setViewPager, since its layout id is used to inflate each tab. Tab clicks move the pager.
 * Page changes, reported through the pager's listener, recolour the tabs and scroll the strip.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//ViewPager 上方可横向滑动的标签栏，每页一个标签，选中的标签文字为主题绿
public class SlidingTabLayout extends HorizontalScrollView {
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private LinearLayout tabStrip;
    private ArrayList<TextView> titles = new ArrayList<>();
    private ColorStateList defaultColor;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width when the tabs are narrower
        // than it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    //textViewId 为 0 时，标签布局的根视图就是 TextView
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first lets setViewPager be called again for a new adapter without duplicating
        // tabs.
        tabStrip.removeAllViews();
        titles.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) (tabViewTextViewId == 0 ? tabView : tabView.findViewById(tabViewTextViewId));
            title.setText(adapter.getPageTitle(i));
            // Every tab uses the same layout, so the colour read from the last one serves as the
            // unselected colour for all.
            defaultColor = title.getTextColors();
            titles.add(title);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // setOnPageChangeListener replaces any listener already set on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < titles.size(); i++) {
            if (i == position)
                titles.get(i).setTextColor(0xFF689A3A);
            else
                titles.get(i).setTextColor(defaultColor);
        }
        // Scrolls so the selected tab's left edge lines up with the left of the visible area.
        smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
    }
}
