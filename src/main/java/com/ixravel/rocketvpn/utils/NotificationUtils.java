package com.ixravel.rocketvpn.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.activities.HomeActivity;

public class NotificationUtils {

    /** One id for these notices, so a newer one replaces the one still showing. */
    private static final int NOTIFICATION_ID = 11;

    private NotificationUtils() {
    }

    /**
     * Shows a notice that opens the home screen when tapped, built as the idle reminders are
     * (NotificationsAlarmReceiver). Works from any thread. A non-empty extra goes to the home
     * screen as the "notification" extra, as the idle reminders send their tracking label.
     */
    public static void showNotification(String title, String message, String extra) {
        Context context = RocketVPNApplication.getAppContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        // The accent color tints the small icon.
        builder.setColor(context.getResources().getColor(R.color.rocketvpn_accent));

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // null or "" adds no extra. handlePush always passes "".
        if (extra != null && !extra.isEmpty()) {
            notificationIntent.putExtra("notification", extra);
        }
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras with this intent's. An intent with no extra clears them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // The notice is removed when tapped.
        builder.setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
