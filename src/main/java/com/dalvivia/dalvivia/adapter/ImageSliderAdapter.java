/*
 * Backs an endless image banner with a fixed set of ImageViews. A view can be asked for on a new
 * page while an older page still holds it, so instantiateItem moves the view and shownAt records
 * which page owns it.
 */
package com.dalvivia.dalvivia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

//无限轮播：页数很大，第 position 页显示第 position % size 张图
public class ImageSliderAdapter extends PagerAdapter {
    private ArrayList<ImageView> imageViews;
    private int[] shownAt;  //每张图最后被放在哪一页

    public ImageSliderAdapter(ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
        // One slot per image; all slots start at page 0 until the image is first placed.
        shownAt = new int[imageViews.size()];
    }

    @Override
    public int getCount() {
        return 1000000;  //页号乘以宽度不会超出 int
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list must hold at least one view, since the modulo divides by its size; for example,
        // with 3 images page 7 shows image 1.
        int index = position % imageViews.size();
        ImageView view = imageViews.get(index);
        //同一张图可能还在别的页上，先从原来的父控件中移除
        ViewParent parent = view.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(view);
        container.addView(view);
        // Records the current owner page, which destroyItem checks before removing the view.
        shownAt[index] = position;
        return view;
    }

    /**
     * For example, with 3 images pages 4 and 7 both show image 1; if page 7 took it last,
     * shownAt[1] is 7, so destroying page 4 leaves the view on page 7.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //这张图已被放到另一页时不移除
        if (shownAt[position % imageViews.size()] == position)
            container.removeView((View) object);
    }
}
