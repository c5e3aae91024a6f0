/*
 * Shows one self-pickup point: it reads the point id from the launching intent, asks
 * GetSelfPickupDetailListener for its details, and fills the text views and map image from the
 * returned Bundle. Until the callback arrives, a progress bar is shown in place of the scroll view
 * holding the content. Any failure closes the screen, after opening NetworkUnavailable for error
 * code 14 or after a toast for other codes.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.AdaptiveImageView;
import com.dalvivia.dalvivia.ImageDownloader;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.net.GetSelfPickupDetailListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

public class SelfPickupDetail extends ActionBarActivity {

    private Toolbar toolbar;
    private TextView title, districtTitle, phone, time;
    private AdaptiveImageView map;
    private ProgressBar circleProgressBar;
    private ScrollView spContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_pickup_layout);
        // initialize must run first because setContent writes into the views it looks up.
        initialize();
        setContent();
    }

    private void initialize(){
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        title = (TextView) findViewById(R.id.title);
        districtTitle = (TextView) findViewById(R.id.district_title);
        phone = (TextView) findViewById(R.id.self_pickup_phone_content);
        time = (TextView) findViewById(R.id.self_pickup_time_content);
        map = (AdaptiveImageView) findViewById(R.id.self_pickup_image);
        circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        spContent = (ScrollView) findViewById(R.id.sp_content);

        circleProgressBar.setIndeterminate(false);
        setToolBar();
    }

    private void setToolBar() {
        toolbar.setTitle("自提点详情");
        toolbar.setTitleTextColor(0xFF689A3A);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints the back arrow with the theme green, keeping the arrow's shape but
        // replacing its colour.
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Any change to the framework fragment back stack finishes the activity, as does tapping
        // the toolbar's navigation icon below.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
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

    private void setContent(){
        // The launching intent must carry extras; getInt yields 0 when spid is absent, but
        // getExtras itself must not be null.
        int spid = getIntent().getExtras().getInt("spid");
        // The content stays hidden until onSuccess swaps these two views back.
        circleProgressBar.setVisibility(View.VISIBLE);
        spContent.setVisibility(View.GONE);
        new GetSelfPickupDetailListener(this, spid, new GetSelfPickupDetailListener.SuccessCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                title.setText(bundle.getString("title"));
                districtTitle.setText(bundle.getString("district_title"));
                phone.setText(bundle.getString("phone"));
                // Hours arrive as strings and get a fixed :00 suffix, so a start of 8 and an end
                // of 20 display as 8:00 - 20:00.
                time.setText(bundle.getString("start_hour") + ":00 - " + bundle.getString("end_hour") + ":00");
                System.out.println(bundle.getString("sketch_img_url"));
                // ImageDownloader loads the map in the background; the content is revealed right
                // after without waiting for the image.
                new ImageDownloader(map).execute(bundle.getString("sketch_img_url"));
                circleProgressBar.setVisibility(View.GONE);
                spContent.setVisibility(View.VISIBLE);
            }
        }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Both branches finish the activity, so the screen is never left open without
                // data.
                if(errorData.errorCode == 14){
                    Intent intent = new Intent(SelfPickupDetail.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(SelfPickupDetail.this, errorData.getErrorInfo(), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }
}
