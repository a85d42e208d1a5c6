/*
 * Keeps the one Application object in a static field for callers without a Context. At start-up it
 * applies the stored data-collection choice to the data-collecting SDKs, and it makes the
 * analytics tracker only when first asked for.
 */
package com.ixravel.rocketvpn;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.GDPRUtils;

public class RocketVPNApplication extends Application {

    private static RocketVPNApplication sInstance;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        sInstance = this;

        // The SDKs that collect data follow the user's choice (GDPR data settings).
        if (UserManager.isUserDataCollectionAllowed()) {
            GDPRUtils.enableDataCollectingSDKs(this);
        } else {
            GDPRUtils.disableDataCollectingSDKs(this);
        }
    }

    public static Context getAppContext() {
        return sInstance;
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    public synchronized Tracker getTracker() {
        // synchronized keeps two threads from each creating a tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }
        return tracker;
    }
}
