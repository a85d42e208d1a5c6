/*
 * Stand-in for the in-house com.appstarter library (not served by any registry): whether the
 * device has a connected network, from ConnectivityManager.
 */
package com.appstarter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixravel.rocketvpn.RocketVPNApplication;

public final class WebUtils {

    private WebUtils() {}

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) RocketVPNApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
