/*
 * Sizes an ImageView so its height follows the drawable's aspect ratio at the width it is given,
 * ignoring the height spec.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

//按图片宽高比、以控件宽度确定高度的 ImageView
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 720 and a 1000x500 image give 720*500/1000 = 360; integer division
        // truncates any fraction.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
