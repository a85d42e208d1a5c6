package com.ixravel.rocketvpn.managers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.parsers.JSONGcmParser;
import com.ixravel.rocketvpn.utils.NotificationUtils;
import com.ixravel.rocketvpn.webservices.UserWS;

/**
 * Push messages: keeps the device token stored and known to the RocketVPN server, and shows the
 * messages that arrive.
 */
public class GcmManager {

    /**
     * Log tag for token upload failures.
     */
    private static final String TAG = "GcmManager";

    private GcmManager() {
    }

    /**
     * The token changed: get the new one and register it, off the calling (main) thread.
     */
    public static void refreshToken() {
        // registerToken blocks on the token fetch and then on a network call, so it must not run
        // on the caller's (main) thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                registerToken();
            }
        });
    }

    /**
     * Registers a token when none is stored yet. Blocks; called from a background task.
     */
    public static void checkGCMToken() {
        // An empty stored token means none is registered. registerToken clears it on any failure,
        // so the next call here tries again.
        if (UserManager.getGcmTokenFromPrefs().isEmpty()) {
            registerToken();
        }
    }

    /**
     * Shows a push message ("title", "message") as a notification.
     */
    public static void handlePush(Bundle data) {
        // A push without "title" is shown under the app name. One without "message" shows nothing.
        String title = data.getString("title", RocketVPNApplication.getAppContext().getString(R.string.app_name));
        String message = data.getString("message");
        if (message != null) {
            NotificationUtils.showNotification(title, message, "");
        }
    }

    private static void registerToken() {
        String token = InstanceID.getInstance(RocketVPNApplication.getAppContext())
                .getToken(RocketVPNApplication.getAppContext().getString(R.string.gcm_sender_id), "GCM");
        // The token is stored before the upload and removed when the server refuses it or the call
        // fails. Only a token the server accepted stays.
        UserManager.storeGcmTokenToPrefs(token);
        RocketVPNUser user = UserManager.getInstance().getLoggedUser();
        try {
            if (!JSONGcmParser.parseUpdateToken(UserWS.updateDeviceToken(user.getUsername(), user.getPassword(), token))) {
                UserManager.removeGcmTokenFromPrefs();
            }
        } catch (RocketVPNException e) {
            Log.d(TAG, "could not send the device token: " + e.getErrorCode());
            UserManager.removeGcmTokenFromPrefs();
        }
    }
}
