/*
 * Stand-in for the MoPub SDK entry point (com.mopub.common.MoPub): no ad server is reached here,
 * so initialisation finishes at once and tells its listener.
 */
package com.mopub.common;

import android.content.Context;
import android.util.Log;

public final class MoPub {

    private static final String TAG = "MoPub";
    private static boolean sdkInitialized;

    private MoPub() {
    }

    public static synchronized boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        synchronized (MoPub.class) {
            sdkInitialized = true;
        }
        Log.d(TAG, "initializeSdk " + configuration.getAdUnitId());
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }
}
