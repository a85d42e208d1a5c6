/*
 * Receives GCM push messages, logs their contents, and passes the data bundle to
 * GcmManager.handlePush.
 */
package com.ixravel.rocketvpn.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ixravel.rocketvpn.managers.GcmManager;

public class ServiceGCM extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("ServiceGCM", "Notification get from GCM, details = " + ServiceGCM.bundleToString(data));
        GcmManager.handlePush(data);
    }

    /**
     * Builds a log string in the form "{ key => value; ... }", for example "{ a => 1; }"; an empty
     * bundle gives "{ }".
     */
    private static String bundleToString(Bundle bundle) {
        String bundleAsString = "{";
        for (String key: bundle.keySet()) {
            bundleAsString += " " + key + " => " + bundle.get(key) + ";";
        }

        bundleAsString += " }";

        return bundleAsString;
    }
}
