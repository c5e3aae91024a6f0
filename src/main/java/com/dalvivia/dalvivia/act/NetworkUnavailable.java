/*
 * Displays Config.NETWORK_UNAVAILABLE and offers a single way out, restarting at Welcome.
 */
package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.R;

/**
 * Shown on error 14 from any screen; retry starts the app again from Welcome.
 */
public class NetworkUnavailable extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_unavailable);
        ((TextView) findViewById(R.id.network_unavailable_hint)).setText(Config.NETWORK_UNAVAILABLE);
        findViewById(R.id.network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NetworkUnavailable.this, Welcome.class));
                // finish drops this screen from the back stack, so Back from Welcome does not
                // return to it.
                finish();
            }
        });
    }
}
