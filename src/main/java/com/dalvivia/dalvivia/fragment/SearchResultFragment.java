/*
 * Shows goods search results in a list beneath a cart bar. onCreateView inflates the layout, finds
 * the list, builds a CartBarManager and registers the bar, and onDestroyView unregisters it.
 * querySubmit is called from outside once the view exists. It reads the cached district, shows a
 * progress dialog and passes the query to GetSearchResultListener. On success the list is filled
 * through a GoodsTableAdapter; on failure the fragment either opens NetworkUnavailable and
 * finishes the host activity, or shows the error text.
 */
package com.dalvivia.dalvivia.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvivia.dalvivia.CartBarManager;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.adapter.GoodsTableAdapter;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetSearchResultListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment {
    View view;
    Context context;
    int district;

    ListView resultListView;
    CartBarManager cartBarManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.search_result, container, false);

        // context is the host activity and is used for dialogs, toasts and the request in
        // querySubmit, so querySubmit must not run before onCreateView has set it.
        context = getActivity();
        resultListView = (ListView) view.findViewById(R.id.search_result_list);
        cartBarManager = new CartBarManager(context, view);
        initialize();

        return view;
    }
    @Override
    public void onDestroyView() {
        // Pairs with registerBar in initialize, so each created view registers the bar once and
        // unregisters it once.
        cartBarManager.unregisterBar();
        super.onDestroyView();
    }

    private void initialize() {
        cartBarManager.registerBar("cart_info_of_changes", null, null);
    }

    public void querySubmit(String query) {
        // The district is read again on every submit, so a change to the cached district applies
        // from the next search on.
        district = Config.getCachedDistrict(context);
        final ProgressDialog pd = ProgressDialog.show(context, "", "正在搜索");
        new GetSearchResultListener(context, district, query, new GetSearchResultListener.SuccessCallback() {
            @Override
            public void onSuccess(ArrayList goodsList) {
                pd.dismiss();
                GoodsTableAdapter gd = new GoodsTableAdapter(context, goodsList);
                resultListView.setAdapter(gd);
                // Each success installs a new adapter that replaces earlier results, so an empty
                // list still clears the old rows; a toast is then added to explain the empty list.
                if (goodsList.size() == 0) Toast.makeText(context, "无相关商品", Toast.LENGTH_SHORT).show();
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                if(errorData.errorCode == 14){
                    pd.dismiss();
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    pd.dismiss();
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
