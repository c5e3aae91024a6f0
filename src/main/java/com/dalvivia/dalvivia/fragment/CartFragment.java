/*
 * Shows the shopping cart screen: when the view is created it loads the cached orders into a list,
 * or reveals an empty-cart hint if there are none, then attaches a cart bar through
 * CartBarManager. The bar registered while the view is built is unregistered when the view is
 * destroyed.
 */
package com.dalvivia.dalvivia.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivia.dalvivia.CartBarManager;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.adapter.CartListAdapter;
import com.dalvivia.dalvivia.data.CartContentData;

import java.util.ArrayList;

public class CartFragment extends Fragment {

    CartBarManager cartBarManager;
    View view;
    Context context;
    ListView cartListView;
    TextView emptyCart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shopping_cart, container, false);

        // initialize must run first, because register uses the list view, hint and bar manager
        // that it sets.
        initialize();
        register();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registerBar call made in register; it relies on onCreateView having created
        // cartBarManager.
        cartBarManager.unregisterBar();
        super.onDestroyView();
    }

    private void initialize() {
        context = getActivity();
        cartListView = (ListView)view.findViewById(R.id.shopping_cart_list);
        cartBarManager = new CartBarManager(context, view);
        emptyCart = (TextView) view.findViewById(R.id.empty_cart_hint);
    }

    private void register() {

        // set cart list
        ArrayList<CartContentData> cartItemList = Config.getAllCachedOrder(context);
        // With no cached items no adapter is set, so the list stays empty and the hint is shown
        // instead.
        if (cartItemList.size() == 0) {
            emptyCart.setVisibility(View.VISIBLE);
        } else {
            CartListAdapter cartListAdapter = new CartListAdapter(context, cartItemList);
            cartListView.setAdapter(cartListAdapter);
        }

        cartBarManager.registerBar("cart_info_of_changes", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cartBarManager.setAlwaysVisible(true);
    }
}
