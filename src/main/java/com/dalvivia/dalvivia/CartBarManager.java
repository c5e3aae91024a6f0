/*
 * Wires up a cart bar inside a given view. The constructor wraps the bar and makes a receiver for
 * it. registerBar styles the bar, installs click handlers and subscribes the receiver to a
 * broadcast action, and unregisterBar ends that subscription. Price broadcasts then flow from the
 * receiver into the wrapper, which updates the text and visibility. registerBar and unregisterBar
 * must be called in pairs on the same context.
 */
package com.dalvivia.dalvivia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvivia.dalvivia.act.CartOrderInfo;
import com.dalvivia.dalvivia.act.MainActivity;
import com.dalvivia.dalvivia.data.CartContentData;

import java.util.ArrayList;

public class CartBarManager {


    private View view;
    private Context context;
    private CartBarWrapper cartBarWrapper;
    private CartChangedReceiver cartChangedReceiver;

    public CartBarManager(Context context, View view){
        this.context = context;
        this.view = view;
        this.cartBarWrapper = new CartBarWrapper((LinearLayout) view.findViewById(R.id.cart_bar));
        this.cartChangedReceiver = new CartChangedReceiver(cartBarWrapper);
    }

    /**
     * A null listener selects the default behaviour for that control; action names the broadcast
     * that carries price updates.
     */
    public void registerBar(String action, View.OnClickListener payBtnClickListener,
                              View.OnClickListener cartImgClickListener){
        cartBarWrapper.initializeBarStyle(context);
        if(payBtnClickListener!=null) {
            view.findViewById(R.id.cart_bar_btn).setOnClickListener(payBtnClickListener);
        } else {
            view.findViewById(R.id.cart_bar_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default pay action: with no cached order items a toast says the cart is
                    // empty, otherwise the cart order screen opens.
                    ArrayList<CartContentData> cartItemList = Config.getAllCachedOrder(context);
                    if (cartItemList.size()==0) {
                        Toast.makeText(context,"购物车为空",Toast.LENGTH_LONG).show();
                    } else {
                        Intent gotoCartOrderInfo = new Intent(context, CartOrderInfo.class);
                        context.startActivity(gotoCartOrderInfo);
                    }
                }
            });
        }
        if(cartImgClickListener!=null) {
            view.findViewById(R.id.cart_bar_img).setOnClickListener(cartImgClickListener);
        } else {
            view.findViewById(R.id.cart_bar_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Default cart image action opens the main screen with a bundle whose fragment
                    // key is set to cart.
                    Intent gotoCart = new Intent(context, MainActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("fragment","cart");
                    gotoCart.putExtras(bundle);
                    context.startActivity(gotoCart);
                }
            });
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        context.registerReceiver(cartChangedReceiver, intentFilter);
    }

    public void unregisterBar(){
        // Throws IllegalArgumentException if the receiver is not currently registered, so call it
        // only after registerBar and only once per registration.
        context.unregisterReceiver(cartChangedReceiver);
    }

    public void setAlwaysVisible(boolean alwaysVisible){
        cartBarWrapper.setAlwaysVisible(alwaysVisible);
    }

}
