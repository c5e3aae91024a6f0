/*
 * Shows one order's details. It reads the order id from the launching intent and shows a loading
 * bar while GetOrderDetailListener fetches the order. On success it fills the header fields and
 * builds one inflated row per ordered item. The calls in onCreate must run in order: view lookup
 * has to come before any use of the view fields, and the id has to be read before the request is
 * built. Once loaded, the order kept in a field feeds the click handler, which opens the payment,
 * customer service or self-pickup detail screen with the order id, the displayed price or the
 * pickup point id.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.UserOrderData;
import com.dalvivia.dalvivia.net.GetOrderDetailListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

/**
 * Serves as the one click listener for the service-phone, pay and self-pickup views; onClick tells
 * them apart by view id.
 */
public class UserOrderDetail extends ActionBarActivity implements View.OnClickListener{

    Toolbar toolbar;
    ProgressBar circleProgressBar;
    ScrollView userOrderDetailContent;
    TextView uuidView;
    TextView statusView;
    TextView priceView;
    TextView createTimeView;
    TextView deliveryTimeView;
    TextView addressView;
    TextView phoneView;
    TextView serialText;
    LinearLayout payButton;
    LinearLayout contentList;
    LinearLayout spDetail;
    LinearLayout serialLayout;
    TextView serviceCall;
    View spDivider;
    View divider;
    /**
     * Extras of the launching intent. uuid comes from its "uuid" key and is reused for the request
     * and for every screen opened from onClick.
     */
    Bundle orderBundle;
    String uuid;
    /**
     * Assigned only when the detail request succeeds; onClick reads its spid for the self-pickup
     * screen.
     */
    UserOrderData userOrderData;
    GetOrderDetailListener getOrderDetailListener;
    /**
     * Holds the activity itself, so the anonymous callbacks, where this means the callback, can
     * still reach it as a Context.
     */
    Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_order_detail);

        // initialize must run first because the toolbar setup and the request callbacks use the
        // view fields it fills. getUUID must come before setOrderDetail, which sends uuid with the
        // request.
        initialize();
        setToolBar();
        getUUID();
        setOrderDetail();
    }

    private void initialize() {

        toolbar=(Toolbar)findViewById(R.id.tl_custom);
        uuidView = (TextView) findViewById(R.id.order_detail_uuid_content);
        statusView = (TextView) findViewById(R.id.order_detail_status);
        priceView = (TextView) findViewById(R.id.order_detail_price_content);
        createTimeView = (TextView) findViewById(R.id.order_detail_create_time_content);
        deliveryTimeView = (TextView) findViewById(R.id.order_detail_delivery_time_content);
        addressView = (TextView) findViewById(R.id.order_detail_address_content);
        phoneView = (TextView) findViewById(R.id.order_detail_phone_content);
        serialText = (TextView) findViewById(R.id.order_detail_serial_content);
        spDetail = (LinearLayout) findViewById(R.id.order_detail_selfpickup);
        spDivider=findViewById(R.id.serial_divider);
        payButton = (LinearLayout) findViewById(R.id.order_detail_pay);
        serialLayout=(LinearLayout) findViewById(R.id.serial_layout);
        contentList = (LinearLayout) findViewById(R.id.order_detail_content);
        serviceCall = (TextView) findViewById(R.id.user_order_service_phone);
        userOrderDetailContent = (ScrollView) findViewById(R.id.user_order_detail_content);
        circleProgressBar=(ProgressBar)findViewById(R.id.circleProgressBar);
        circleProgressBar.setIndeterminate(false);

        context = this;
        // All three clickable views route to onClick below.
        serviceCall.setOnClickListener(this);
        payButton.setOnClickListener(this);
        spDetail.setOnClickListener(this);
    }

    private void setToolBar(){
        toolbar.setTitle("订单详情");
        toolbar.setTitleTextColor(0xFF689A3A);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints only the back arrow's drawn pixels with the theme green, so the arrow
        // keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Both a change to the fragment back stack and a tap on the toolbar's navigation icon
        // close this screen.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getUUID(){
        orderBundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the caller must put the
        // order id under "uuid".
        uuid = orderBundle.getString("uuid");
    }

    private void setOrderDetail(){
        //显示加载条
        circleProgressBar.setVisibility(View.VISIBLE);
        //隐藏主界面
        userOrderDetailContent.setVisibility(View.GONE);
        // The cached login token and the order id go with the request. The result comes back
        // through the success or fail callback passed below, and both of them update this screen.
        String token = Config.getCachedToken(this);
        getOrderDetailListener = new GetOrderDetailListener(context, token, uuid,
                new GetOrderDetailListener.SuccessCallback() {
            @Override
            public void onSuccess(UserOrderData userOrder) {

                userOrderData = userOrder;
                uuidView.setText(uuid);
                statusView.setText(userOrderData.status);
                priceView.setText(userOrderData.price);
                createTimeView.setText(userOrderData.createTime);
                deliveryTimeView.setText(userOrderData.deliveryTime);
                addressView.setText(userOrderData.address);
                phoneView.setText(userOrderData.phone);
                System.out.println("address"+userOrderData.address);
                // The serial number, the self-pickup row and its divider are made visible only
                // when selfpickup equals 1; for other orders they keep their layout visibility.
                if (userOrderData.selfpickup == 1) {
                    serialText.setText(userOrderData.serial);
                    serialLayout.setVisibility(View.VISIBLE);
                    spDetail.setVisibility(View.VISIBLE);
                    spDivider.setVisibility(View.VISIBLE);
                }

                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                // Adds one inflated row per item and a divider only between neighbouring rows.
                // Three items give row, divider, row, divider, row; an empty list adds nothing.
                for (int i = 0; i < userOrderData.contentList.size(); i++) {
                    LinearLayout item = (LinearLayout) mInflater.inflate(R.layout.user_order_content_item, null);
                    TextView title = (TextView) item.findViewById(R.id.user_order_content_title);
                    TextView quantity = (TextView) item.findViewById(R.id.user_order_content_quantity);
                    TextView unit = (TextView) item.findViewById(R.id.user_order_content_unit);
                    TextView price = (TextView) item.findViewById(R.id.user_order_content_price);
                    title.setText(userOrderData.contentList.get(i).title);
                    quantity.setText(userOrderData.contentList.get(i).quantity);
                    unit.setText(userOrderData.contentList.get(i).unit);
                    price.setText(userOrderData.contentList.get(i).price);
                    contentList.addView(item);
                    if (i != userOrderData.contentList.size() - 1) {
                        divider = mInflater.inflate(R.layout.divider, null);
                        contentList.addView(divider);
                    }

                }

                statusView.setTextColor(userOrderData.statusColor);
                // The status label's background must be a GradientDrawable. Its outline is redrawn
                // 2 pixels wide in the same colour as the status text.
                GradientDrawable myGrad = (GradientDrawable) (statusView.getBackground());
                myGrad.setStroke(2, userOrderData.statusColor);

                // The pay button appears only when the status text is exactly 等待支付 (waiting for
                // payment).
                if (userOrderData.status.equals("等待支付")) {
                    payButton.setVisibility(View.VISIBLE);
                }
                // The views swap back only on success. After a failure the loading bar stays and
                // the content remains hidden.
                circleProgressBar.setVisibility(View.GONE);
                userOrderDetailContent.setVisibility(View.VISIBLE);
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Error code 14 replaces this screen with NetworkUnavailable; any other error only
                // shows its message as a toast.
                if (errorData.errorCode == 14) {
                    Intent intent = new Intent(UserOrderDetail.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_pay:
                Bundle payBundle = new Bundle();
                payBundle.putString("resultType", "online_pay");
                payBundle.putString("uuid", uuid);
                // The price is taken from the text shown on screen, which was filled from the
                // loaded order.
                payBundle.putString("price", priceView.getText().toString());
                //跳转支付页面
                Intent gotoPay = new Intent(this, Pay.class);
                gotoPay.putExtras(payBundle);
                startActivity(gotoPay);
                break;

            case R.id.user_order_service_phone:
                Bundle serviceBundle = new Bundle();
                serviceBundle.putString("uuid", uuid);
                // The service screen gets the order id, an empty key and no post data.
                serviceBundle.putString("key", "");
                serviceBundle.putStringArrayList("postBody", null);
                serviceBundle.putStringArrayList("postName", null);
                //跳转服务页面
                Intent gotoService = new Intent(this, Service.class);
                gotoService.putExtras(serviceBundle);
                startActivity(gotoService);
                break;

            case R.id.order_detail_selfpickup:
                Bundle spBundle = new Bundle();
                // userOrderData is assigned only in onSuccess, so this case depends on the order
                // having loaded before the self-pickup row is tapped.
                spBundle.putInt("spid", userOrderData.spid);
                //跳转自提点详情页面
                Intent gotoSelfPickup = new Intent(this, SelfPickupDetail.class);
                gotoSelfPickup.putExtras(spBundle);
                startActivity(gotoSelfPickup);
                break;

        }
    }

}
