package com.dalvivia.dalvivia.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvivia.dalvivia.R;

/**
 * First-use guide, opened by Welcome after the device is registered; goes on to Login.
 */
public class Guide extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Guide.this, Login.class));
                // Finished so that Back from Login does not return to the guide.
                finish();
            }
        });
    }
}
