/*
 * Confirms a submitted order: it clears the cached orders through Config, then picks a message
 * from the resultType extra. Its button opens MainActivity with a fragment extra of userOrder. The
 * toolbar navigation icon and any fragment back stack change both open MainActivity without extras
 * and finish this screen.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;

public class SubmitOrderPrompt extends ActionBarActivity {
    Toolbar toolbar;
    Button orderBtn;
    Double payPrice;
    String uuid, resultType;
    TextView remindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submit_order_prompt);
        initialize();
        setToolBar();
        showText();
    }

    private void initialize() {
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        remindText = (TextView) findViewById(R.id.submit_success_hint);
        orderBtn = (Button) findViewById(R.id.submit_success_btn);
        orderBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The bundle asks MainActivity to show the userOrder fragment; this activity is
                // not finished here.
                Intent gotoOrder = new Intent(SubmitOrderPrompt.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fragment", "userOrder");
                gotoOrder.putExtras(bundle);
                startActivity(gotoOrder);
            }
        });
        // The cached orders are removed as soon as this screen is created, before the user presses
        // anything.
        Config.removeAllCachedOrder(this);
    }
    private void setToolBar() {
        toolbar.setTitle("下单成功");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    // Back stack changes and the navigation icon both start MainActivity and then
                    // finish, so this prompt leaves the stack.
                    public void onBackStackChanged() {
                        Intent gotoMainAct = new Intent(SubmitOrderPrompt.this, MainActivity.class);
                        startActivity(gotoMainAct);
                        finish();
                    }
                });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoMainAct = new Intent(SubmitOrderPrompt.this, MainActivity.class);
                startActivity(gotoMainAct);
                finish();
            }
        });
    }

    private void showText(){
        // The extras must hold a non-null resultType, because a switch on a null String throws
        // NullPointerException, and a price string that Double.parseDouble accepts.
        resultType = this.getIntent().getExtras().getString("resultType");
        uuid = this.getIntent().getExtras().getString("uuid");
        // The parsed price goes through Config.roundDouble before it is stored.
        payPrice = Config.roundDouble(Double.parseDouble(this.getIntent().getExtras().getString("price")));
        // Each of the six known result types sets its own message, and the two pay_alipay failure
        // cases ask the user to pay again within 15 minutes; any other value leaves the text the
        // layout gave the view.
        switch(resultType){
            case "online_pay_delay" :
                remindText.setText("订单提交成功。您的订单中包含实际重量可能有少量变化的商品，我们将在确定重量后，为您推送一条支付通知");
                break;
            case "online_pay" :
                remindText.setText("订单支付成功，我们将尽快为您配送");
                break;
            case "self_pickup_online_pay_alipay":
                remindText.setText("订单提交成功，请按时前往自提点取水果");
                break;
            case "offline_pay" :
                remindText.setText("订单提交成功，我们将尽快为您配送");
                break;
            case "pay_alipay_fail":
                remindText.setText("支付失败，请在15分钟内重新支付");
                break;
            case "pay_alipay_wait":
                remindText.setText("支付确认中，若支付失败请在15分钟内重新支付");
                break;
            default:
                break;
        }
    }
}
