/*
 * Shows the amount due and, on a tap, runs an Alipay payment on a background thread. It then maps
 * the SDK's result status to the resultType handed to SubmitOrderPrompt. uuid and price are
 * forwarded unchanged, and a success status keeps the caller's resultType.
 */
package com.dalvivia.dalvivia.act;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvivia.dalvivia.R;

/**
 * Pays an order with Alipay (CartOrderInfo and UserOrderDetail pass resultType, uuid and price),
 * then shows SubmitOrderPrompt.
 */
public class Pay extends ActionBarActivity {
    Toolbar toolbar;
    String resultType, uuid, price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        // getExtras must not be null, so this screen has to be started with its extras.
        Bundle bundle = getIntent().getExtras();
        resultType = bundle.getString("resultType");
        uuid = bundle.getString("uuid");
        price = bundle.getString("price");
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        setToolBar();
        ((TextView) findViewById(R.id.pay_price)).setText("应付金额：￥" + price);
        findViewById(R.id.pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the task starts so one tap launches one payment; the screen
                // finishes when the result arrives.
                v.setEnabled(false);
                new PayAlipay().execute();
            }
        });
    }

    private void setToolBar() {
        toolbar.setTitle("支付订单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //支付宝 SDK 的 pay 会阻塞，须在子线程调用
    private class PayAlipay extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            // The order string is built from uuid and price alone, each wrapped in double quotes.
            String orderInfo = "out_trade_no=\"" + uuid + "\"&total_fee=\"" + price + "\"&payment=\"alipay\"";
            return new PayTask(Pay.this).pay(orderInfo, true);
        }

        protected void onPostExecute(String result) {
            // result 形如 resultStatus={9000};memo={...};result={...}
            String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("};memo"));
            Bundle bundle = new Bundle();
            // 9000 keeps the caller's resultType, 8000 becomes pay_alipay_wait, and any other
            // status becomes pay_alipay_fail.
            if (status.equals("9000")) {
                bundle.putString("resultType", resultType);
            } else if (status.equals("8000")) {
                bundle.putString("resultType", "pay_alipay_wait");
            } else {
                bundle.putString("resultType", "pay_alipay_fail");
            }
            bundle.putString("uuid", uuid);
            bundle.putString("price", price);
            Intent gotoPrompt = new Intent(Pay.this, SubmitOrderPrompt.class);
            gotoPrompt.putExtras(bundle);
            startActivity(gotoPrompt);
            // finish removes Pay, so Back from SubmitOrderPrompt does not return to the used
            // payment button.
            finish();
        }
    }
}
