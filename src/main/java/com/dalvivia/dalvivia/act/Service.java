/*
 * Runs a step-by-step service exchange for one order. onCreate reads the order uuid and the first
 * step's key and field lists from the intent, and sendTicket posts them through TicketListener
 * while a progress dialog shows. The reply's first string is parsed as a JSON array of {key,
 * title} actions. showActions turns each action into a button that sends its key back, so the
 * exchange repeats until the server answers with an empty array; then a toast confirms the request
 * and the screen closes. Code 14 failures open NetworkUnavailable, and other failures show as
 * toasts.
 */
package com.dalvivia.dalvivia.act;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.HttpGetDataListener;
import com.dalvivia.dalvivia.net.TicketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Customer service for one order (UserOrderDetail's service row): each step the server offers is a
 * button that goes on to that step; no steps left means the request is done.
 */
public class Service extends ActionBarActivity {
    Toolbar toolbar;
    LinearLayout actionsLayout;
    /**
     * The order identifier, read once in onCreate and sent with every ticket, including the ones
     * that buttons send later.
     */
    String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service);
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        actionsLayout = (LinearLayout) findViewById(R.id.service_actions);
        setToolBar();
        Bundle bundle = getIntent().getExtras();
        uuid = bundle.getString("uuid");
        sendTicket(bundle.getString("key"), bundle.getStringArrayList("postName"), bundle.getStringArrayList("postBody"));
    }

    private void setToolBar() {
        toolbar.setTitle("客服");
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

    private void sendTicket(String key, ArrayList<String> postName, ArrayList<String> postBody) {
        // Both callbacks dismiss this dialog, so a reply of either kind releases it.
        final ProgressDialog pd = ProgressDialog.show(this, "", "正在连接服务器");
        new TicketListener(this, uuid, key, postName, postBody, new HttpGetDataListener.SuccessCallback() {
            @Override
            public void onSuccess(String... actions) {
                pd.dismiss();
                try {
                    // Only actions[0] is read, and it must be a JSON array; a parse error is just
                    // logged, which leaves the dialog gone and the previous buttons in place.
                    showActions(new JSONArray(actions[0]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                pd.dismiss();
                // Same split as other screens: code 14 leaves for NetworkUnavailable, and any
                // other code shows its message.
                if (errorData.errorCode == 14) {
                    startActivity(new Intent(Service.this, NetworkUnavailable.class));
                    finish();
                } else {
                    Toast.makeText(Service.this, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showActions(JSONArray actions) throws JSONException {
        // An empty array means there are no further steps; for example "[]" shows the submitted
        // toast and finishes without touching the layout.
        if (actions.length() == 0) {
            Toast.makeText(this, "您的请求已提交，我们会尽快处理", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Clearing first means each reply replaces the last step's buttons rather than adding to
        // them.
        actionsLayout.removeAllViews();
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            // Copied into a final local so each button's listener sends its own action's key; a
            // missing "key" or "title" makes getString throw and stops the loop part way through.
            final String key = action.getString("key");
            Button button = new Button(this);
            button.setText(action.getString("title"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Later steps post no names or bodies; only the first ticket, built from the
                    // intent, carries them.
                    sendTicket(key, null, null);
                }
            });
            actionsLayout.addView(button);
        }
    }
}
