/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android): nothing is reported off the device;
 * the keys and exceptions are logged.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString " + key + " = " + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
