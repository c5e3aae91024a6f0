/*
 * Shows a full-screen blocking prompt when the version check rejects the app. A tap registers
 * UpdateProgressManager for "update_progress" broadcasts and starts the ApkUpdater service with
 * the download URL from the launching intent. The back key exits the app only when pressed twice
 * within two seconds.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.UpdateProgressManager;
import com.dalvivia.dalvivia.net.ApkUpdater;

public class VersionUnavailable extends Activity{
    LinearLayout layout;
    TextView prompt;
    boolean isExit;
    String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unavailable_layout);

        initialize();
        setContent();
    }

    private void initialize(){
        prompt = (TextView) findViewById(R.id.unavailable_prompt);
        layout = (LinearLayout) findViewById(R.id.unavailable_layout);
    }

    private void setContent(){
        Intent intent = getIntent();
        // Welcome puts this URL in the intent when its version check gives result 0.
        downloadUrl = intent.getStringExtra("downloadUrl");
        System.out.println("url4"+downloadUrl);
        layout.setBackgroundDrawable(getResources().getDrawable(R.mipmap.welcome_newvision));
        prompt.setText("点击屏幕更新");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProgressManager mBroadcast = new UpdateProgressManager(VersionUnavailable.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("update_progress");
                VersionUnavailable.this.registerReceiver(mBroadcast, filter);
                Intent gotoUpdater = new Intent(VersionUnavailable.this, ApkUpdater.class);
                Bundle bundle=new Bundle();
                bundle.putString("url", downloadUrl);
                gotoUpdater.putExtras(bundle);
                VersionUnavailable.this.startService(gotoUpdater);
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For back, super.onKeyDown is skipped, so the default behaviour of closing the activity
        // does not run and exit decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 双击监听退出程序
     */
    public void exit() {
        // The first press sets isExit and posts a message that clears it after 2000 ms. A second
        // press inside that window clears cached orders, sends the user to the home screen and
        // ends the process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            backHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Config.removeAllCachedOrder(this);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    /**
     * 重置退出标志
     */
    Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
}
