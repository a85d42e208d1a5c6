package com.ixravel.rocketvpn.managers;

import android.app.Activity;

/**
 * Callers go on only when requestPermission returns true. A request started here would move their
 * action to onRequestPermissionsResult.
 */
public class PermissionManager {

    private PermissionManager() {
    }

    /**
     * Returns true when the action may go ahead, false when a permission request was launched
     * (requestCode then comes back in onRequestPermissionsResult).
     */
    public static boolean requestPermission(Activity activity, int requestCode) {
        // The flows that ask (quick locations 107, log in 103, upgrade 104) need no runtime
        // permission: the manifest holds only INTERNET and ACCESS_NETWORK_STATE, which are granted
        // at install, and Google sign-in and billing go through Play services with no permission
        // of the app's. So there is nothing to request and the action always goes ahead.
        return true;
    }
}
