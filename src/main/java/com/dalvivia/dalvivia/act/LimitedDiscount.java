/*
 * Shows a list of time-limited discount goods whose countdowns refresh about once a second.
 * onCreate sets up the views and toolbar, then starts two independent requests. The time request's
 * success stores the offset between server and local clocks in timeDiff. The list request's
 * success builds the adapter with timeDiff as it stands at that moment and starts the tick. Each
 * tick is a one-shot Timer that posts message 1 to the main-thread handler, which redraws the list
 * and arms the next tick, so ticks chain until the activity is destroyed.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.DateUtils;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.adapter.LimitedDiscountAdapter;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.LimitedDiscountGoodsData;
import com.dalvivia.dalvivia.net.GetLimitedDiscountListener;
import com.dalvivia.dalvivia.net.GetTimeListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LimitedDiscount extends ActionBarActivity {
    Context context;
    Toolbar toolbar;
    ListView discountListView;
    ProgressBar circleProgressBar;

    LimitedDiscountAdapter discountAdapter;

    GetTimeListener getTimeListener;
    GetLimitedDiscountListener getLimitedDiscountListener;

    /**
     * Server time minus local time, in whatever unit DateUtils.getLocalTime returns; it stays 0
     * until the time request succeeds.
     */
    long timeDiff;
    /**
     * Holds the current one-shot tick timer; startTime replaces it on every tick and onDestroy
     * cancels it.
     */
    Timer timer;
    TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limited_discount);

        initialize();
        setToolBar();
        getPresentTime();
        getDiscountList();
    }

    private void initialize() {
        context = this;

        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        discountListView = (ListView) findViewById(R.id.limited_discount_list);
        circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setIndeterminate(false);

    }

    private void setToolBar() {
        toolbar.setTitle("限时折扣");
        toolbar.setTitleTextColor(0xff689a3a);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Any change to this activity's fragment back stack closes the screen, as does tapping the
        // tinted navigation arrow below.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so messages posted from the Timer
     * thread are handled here, where the adapter and views may be touched. Message 1 redraws the
     * rows and re-arms the timer; other values are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //更新UI
                    discountAdapter.notifyDataSetChanged();
                    startTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Arms one tick a second out instead of a repeating schedule; the handler calls back here
     * after each redraw, so a new tick starts only after the previous refresh has run.
     */
    public void startTime() {
        // The previous one-shot timer has fired; cancelling it ends its thread. A tick or a list
        // that arrives after the screen closed starts no new one.
        if (timer != null) timer.cancel();
        if (isDestroyed()) return;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The delay-only overload of schedule runs the task once after 1000 ms.
        timer.schedule(task, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending tick; with the isDestroyed check in startTime, this ends the tick
        // chain.
        if (timer != null) timer.cancel();
    }

    private void getDiscountList() {
        circleProgressBar.setVisibility(View.VISIBLE);
        // The list is requested for the cached district and the cached user token.
        int district = Config.getCachedDistrict(this);
        String userToken = Config.getCachedToken(this);
        getLimitedDiscountListener = new GetLimitedDiscountListener(context, userToken, district,
                new GetLimitedDiscountListener.SuccessCallback() {
                    @Override
                    public void onSuccess(ArrayList<LimitedDiscountGoodsData> discountList) {
                        // A new adapter is built on each success and receives timeDiff by value,
                        // so a later time response does not reach it.
                        discountAdapter = new LimitedDiscountAdapter(context, discountList, timeDiff);
                        discountListView.setAdapter(discountAdapter);
                        circleProgressBar.setVisibility(View.GONE);
                        startTime();
                    }
                }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Offline, the time request's callback opens the network-unavailable screen; this
                // one stops the spinner and shows the message for any failure.
                circleProgressBar.setVisibility(View.GONE);
                Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getPresentTime() {
        getTimeListener = new GetTimeListener(context, new GetTimeListener.SuccessCallback() {
            @Override
            public void onSuccess(long serverTime) {
                // Example: a server time of 1000500 and a local time of 1000000 give 500; a
                // positive value means the server clock is ahead.
                timeDiff = serverTime - DateUtils.getLocalTime();
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Code 14 opens the network-unavailable screen and closes this one; any other
                // failure of the time request is ignored, and timeDiff stays 0.
                if (errorData.errorCode == 14){
                    Intent intent = new Intent(LimitedDiscount.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}
