/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): makes the
 * Tracker of a tracking id; while the app is opted out, its trackers send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public synchronized boolean getAppOptOut() {
        return appOptOut;
    }
}
