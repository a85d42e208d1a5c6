package com.ixravel.rocketvpn.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

public class NotificationUtils {

    /** One id for these notices, so a newer one replaces the one still showing. */
    private static final int NOTIFICATION_ID = 11;

    private static final String CHANNEL_ID = "rocketvpn";

    private NotificationUtils() {
    }

    /**
     * Shows a notice that opens the home screen when tapped. Works from any thread. A non-empty
     * extra goes to the home screen as the "notification" extra, as the idle reminders send their
     * tracking label.
     */
    public static void showNotification(String title, String message, String extra) {
        Context context = RocketVPNApplication.getAppContext();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_stat_notify);

        // The same screen the idle reminders open (NotificationsAlarmReceiver).
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(context, "com.ixravel.rocketvpn.activities.HomeActivity");
        if (extra != null && !extra.isEmpty()) {
            notificationIntent.putExtra("notification", extra);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
