/*
 * Stand-in for the in-house com.appstarter library (not served by any registry): the app's
 * private SharedPreferences by name.
 */
package com.appstarter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixravel.rocketvpn.RocketVPNApplication;

public final class PreferencesUtils {

    private PreferencesUtils() {}

    public static SharedPreferences getSharedPreferences(String name) {
        return RocketVPNApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
