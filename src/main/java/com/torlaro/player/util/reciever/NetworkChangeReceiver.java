/*
 * Classifies the active network on each connectivity broadcast and stores the result in the shared
 * static flag ConnectionState.hasInternet. When the device goes offline, it also tells the page in
 * the held WebView, but only while AppHolder returns an activity.
 */
package com.torlaro.player.util.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import o.AppHolder;
import o.WebHolder;
import o.ConnectionState;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        int status = getConnectivityStatusString(context);
        // An active network of any other type gets -1 and counts as offline.
        if (status == 1 || status == 2 || status == 0) {
            ConnectionState.hasInternet = true;
        } else {
            ConnectionState.hasInternet = false;
            // hasInternet was just set false, so the script reads app.noInternet( false).
            // Regaining a connection sends no script.
            if (AppHolder.getActivity() != null)
                WebHolder.instance.webView.evaluateJavascript("javascript:app.noInternet( " + ConnectionState.hasInternet + ")", null);
        }
        boolean connected = ConnectionState.hasInternet;
    }

    // 1 = wifi, 2 = ethernet, 0 = mobile, -1 = no usable connection
    private int getConnectivityStatusString(Context context) {
        int conn = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no active network, so conn stays -1.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                conn = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                conn = 2;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                conn = 0;
            }
        }
        return conn;
    }
}
