/*
 * Lists the user's orders and opens the detail of an order when it is tapped. onCreateView finds
 * the list and the spinner, shows the spinner and requests the orders with the cached token. On
 * success it hides the spinner, adds a non-selectable hint header when there are no orders, sets a
 * UserOrderListAdapter and installs OrderClickListener. On failure it either opens
 * NetworkUnavailable and finishes the host activity for error code 14, or hides the spinner and
 * shows the error text.
 */
package com.dalvivia.dalvivia.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.act.UserOrderDetail;
import com.dalvivia.dalvivia.adapter.UserOrderListAdapter;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetUserOrderListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.util.ArrayList;

public class UserOrderFragment extends Fragment {
    FragmentManager fragmentManager;

    View view;
    Context context;
    GetUserOrderListener getUserOrderListener;

    ListView orderListView;
    ProgressBar circleProgressBar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_order, container, false);
        fragmentManager = getFragmentManager();
        initialize();
        // The spinner stays visible until a callback hides it. On error code 14 it is never
        // hidden, because the activity finishes instead.
        circleProgressBar.setVisibility(View.VISIBLE);

        String token = Config.getCachedToken(context);
        getUserOrderListener = new GetUserOrderListener(context, token, new GetUserOrderListener.SuccessCallback() {
            @Override
            public void onSuccess(ArrayList orderList) {
                circleProgressBar.setVisibility(View.GONE);
                System.out.println("noorder"+orderList.size());
                if (orderList.size() == 0) {
                    TextView hint = new TextView(context);
                    hint.setText("    您还没有订单哦！赶快下单吧！");
                    hint.setTextSize(18f);
                    // The header is added before setAdapter, which older ListView versions require
                    // for header views. Passing false for isSelectable keeps taps on the hint from
                    // reaching OrderClickListener.
                    orderListView.addHeaderView(hint, null, false);
                }
                orderListView.setAdapter(new UserOrderListAdapter(context, orderList));
                // The click listener is installed only after a successful load, so rows cannot be
                // tapped before data arrives.
                orderListView.setOnItemClickListener(new OrderClickListener());
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                //判断网络不可用的情况，如果是网络不可用，则跳转至提示页面
                if(errorData.errorCode == 14){
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return  view;
    }

    private void initialize() {
        context = getActivity();
        orderListView = (ListView) view.findViewById(R.id.user_order_list);
        circleProgressBar = (ProgressBar) view.findViewById(R.id.circleProgressBar);
        circleProgressBar.setIndeterminate(false);
    }

    private class OrderClickListener implements ListView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle orderBundle = new Bundle();
            String orderUUID;
            // The order id is read back from the tapped row's uuid text view rather than from the
            // adapter. The row layout must therefore keep user_order_uuid_content filled with the
            // full id.
            TextView orderUUIDView = (TextView) view.findViewById(R.id.user_order_uuid_content);
            orderUUID = orderUUIDView.getText().toString();
            // UserOrderDetail receives the id under the key "uuid".
            orderBundle.putString("uuid", orderUUID);
            Intent gotoOrderDetail = new Intent(getActivity(), UserOrderDetail.class);
            gotoOrderDetail.putExtras(orderBundle);
            startActivity(gotoOrderDetail);
            // Slide animations replace the default transition for this start, with the new screen
            // entering from the left.
            getActivity().overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }
}
