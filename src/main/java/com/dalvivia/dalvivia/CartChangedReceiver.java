/*
 * Forwards the price string from a broadcast's data extra to the cart bar wrapper for display and
 * visibility.
 */
package com.dalvivia.dalvivia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CartChangedReceiver extends BroadcastReceiver {

    private CartBarWrapper cartBarWrapper;

    public CartChangedReceiver(CartBarWrapper cartBarWrapper){
        this.cartBarWrapper = cartBarWrapper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String price = intent.getStringExtra("data");
        if (price == null) {
            return;
        }
        try {
            // The parse is only a check: the wrapper parses again and would throw on bad input, so
            // malformed prices are dropped here.
            Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return;
        }
        cartBarWrapper.setPriceText(price);
        cartBarWrapper.totalPriceChanged(price);
    }

}
