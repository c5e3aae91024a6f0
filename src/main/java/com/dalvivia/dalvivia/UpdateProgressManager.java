/*
 * Shows a horizontal download progress dialog as soon as it is constructed and drives it from
 * broadcasts whose type extra is init (sets the maximum), update (sets progress) or end (dismisses
 * and unregisters itself).
 */
package com.dalvivia.dalvivia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateProgressManager extends BroadcastReceiver {

    private Context context;
    private ProgressDialog pd;

    public UpdateProgressManager(Context context){
        this.context = context;

        this.pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        // Broadcasts without a type, or with any other type, change nothing.
        if (type == null) {
            return;
        }
        switch(type){
            case "init":
                // A missing data extra reads as 0.
                int max = intent.getIntExtra("data", 0);
                pd.setMax(max);
                pd.setProgress(0);
                break;
            case "update":
                int progress = intent.getIntExtra("data", 0);
                pd.setProgress(progress);
                break;
            case "end":
                pd.dismiss();
                context.unregisterReceiver(this);
                break;
        }

    }
}
