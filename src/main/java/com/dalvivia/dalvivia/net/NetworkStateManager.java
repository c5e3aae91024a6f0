/*
 * Keeps a context only to look up ConnectivityManager on each call, so every answer reflects the
 * network at call time.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//检查当前是否有可用的网络连接
public class NetworkStateManager {
    private Context context;

    public NetworkStateManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }
}
