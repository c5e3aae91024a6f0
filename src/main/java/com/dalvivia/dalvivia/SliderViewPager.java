/*
 * A ViewPager that adds only the constructor layouts inflate through; otherwise it behaves as a
 * plain ViewPager.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

//首页轮播图的 ViewPager
public class SliderViewPager extends ViewPager {

    public SliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
