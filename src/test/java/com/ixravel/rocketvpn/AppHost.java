package com.ixravel.rocketvpn;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that a device gives the app: an ANDROID_ID.
 */
public final class AppHost {

    public static final String ANDROID_ID = "0123456789abcdef";

    private AppHost() {
    }

    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
