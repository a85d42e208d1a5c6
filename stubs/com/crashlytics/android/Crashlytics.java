/*
 * Stand-in for Fabric Crashlytics (com.crashlytics.android): nothing is reported off the device;
 * once started through Fabric.with, the keys and exceptions are logged.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static boolean sStarted;

    @Override
    protected void start() {
        sStarted = true;
    }

    public static void setString(String key, String value) {
        if (sStarted) {
            Log.d(TAG, "setString " + key + " = " + value);
        }
    }

    public static void logException(Throwable throwable) {
        if (sStarted) {
            // Only logged here; the real Crashlytics uploads it.
            Log.e(TAG, "logException", throwable);
        }
    }
}
