/*
 * Holds the cart bar's views and decides its visibility from the cart total: shown for a non-zero
 * total, hidden for zero, unless the alwaysVisible flag pins it visible.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CartBarWrapper {
    private LinearLayout bar;
    private ImageView imageView;
    private TextView textview;
    private Button button;
    private boolean alwaysVisible;

    public CartBarWrapper(LinearLayout bar){
        this.bar = bar;
        this.textview = (TextView) bar.findViewById(R.id.cart_bar_price);
        this.imageView = (ImageView) bar.findViewById(R.id.cart_bar_img);
        this.button = (Button) bar.findViewById(R.id.cart_bar_btn);
        this.alwaysVisible = false;
    }

    public void initializeBarStyle(Context context) {
        bar.setBackgroundColor(context.getResources().getColor(R.color.theme_yellow));
        double totalprice = Config.getCachedTotalPrice(context);
        // Formats to two decimals after the yuan sign, so 12.5 becomes ￥12.50; only an exact zero
        // total hides the bar here.
        textview.setText(String.format("￥%.2f", totalprice));
        if(totalprice==0 && alwaysVisible==false) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting true shows the bar at once; setting false hides nothing until a later zero total
     * arrives.
     */
    public void setAlwaysVisible(boolean alwaysVisible){
        this.alwaysVisible = alwaysVisible;
        if(alwaysVisible) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public void setVisibility(int visibility) {
        if(alwaysVisible!=true) {
            bar.setVisibility(visibility);
        }
    }

    public void setPriceText(String price){
        // price must parse as a double or NumberFormatException is thrown.
        textview.setText(String.format("￥%.2f", Double.parseDouble(price)));
    }

    public void totalPriceChanged(String price) {
        // Only switches between VISIBLE and GONE, so an INVISIBLE bar stays so; "0.00" parses to
        // 0.0 and hides a visible bar.
        if(alwaysVisible==false) {
            double fPrice = Double.parseDouble(price);
            if(fPrice == 0 && bar.getVisibility() == View.VISIBLE) {
                bar.setVisibility(View.GONE);
            }
            if(fPrice != 0 && bar.getVisibility() == View.GONE) {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }
}
