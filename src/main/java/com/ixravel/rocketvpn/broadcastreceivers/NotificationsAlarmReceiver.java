/*
 * Sends free users up to two reminder notifications while they stay idle, driven by alarms.
 * setUpIdleNotificationAlarm schedules broadcasts carrying IDLE_ACTIVITY_ACTION. On each one,
 * onReceive checks the stored notification level and the user's state, then either shows the
 * notification for that level or cancels both alarms. showIdleActivityNotification picks the text
 * for level 1 or 2, writes the next level, posts the notification and logs an analytics event. The
 * level is read through VPNManager.getIdleNotificationTypePreference and written back through
 * editIdleActivityNotificationPreference.
 */
package com.ixravel.rocketvpn.broadcastreceivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

public class NotificationsAlarmReceiver extends BroadcastReceiver {
    /**
     * Action shared by both alarms; onReceive ignores any intent with another action.
     */
    public static final String IDLE_ACTIVITY_ACTION = "com.ixravel.rocketvpn.IdleActivity";
    /**
     * One id serves both levels, so the one-week notification replaces a three-day one still on
     * screen.
     */
    public static final int IDLE_ACTIVITY_WITHOUT_REWARD_NOTIFICATION_ID = 12;
    /**
     * Levels kept in the idle notification preference; onReceive stops notifying once the level
     * reaches 3, one past ONE_WEEK_NOTIFICATION_TYPE.
     */
    public static final int THREE_DAYS_NOTIFICATION_TYPE = 1;
    public static final int ONE_WEEK_NOTIFICATION_TYPE = 2;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d("NotificationsAlarmReceiver", "action = " + action);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // User and level are read anew on each alarm, so a change since scheduling, such as going
        // premium, takes effect here.
        RocketVPNUser loggedUser = UserManager.getInstance().getLoggedUser();
        int idleActivityNotificationLevel = VPNManager.getIdleNotificationTypePreference();
        if (IDLE_ACTIVITY_ACTION.equals(action)) {
            // A premium or connected user, or a level of 3 or more, cancels both alarms instead of
            // notifying, so these alarms stop until setUpIdleNotificationAlarm runs again.
            if (idleActivityNotificationLevel < 3 &&
                    !loggedUser.isPremium() && !loggedUser.isConnected()) {
                showIdleActivityNotification(context, mNotificationManager, idleActivityNotificationLevel);
            } else {
                cancelIdleNotificationAlarm(context);
            }
        }
    }

    /**
     * A level other than 1 or 2 leaves title and message empty, so nothing is posted and the level
     * is not changed; for example, level 0 does nothing.
     */
    public void showIdleActivityNotification(Context context, NotificationManager notificationManager, int idleActivityNotificationLevel) {

        String title = "";
        String message = "";
        int days = 0;

        switch (idleActivityNotificationLevel) {
            case THREE_DAYS_NOTIFICATION_TYPE:
                title = context.getString(R.string.idle_activity_notif_title_1);
                message = context.getString(R.string.idle_activity_notif_message_1);
                days = 3;
                break;

            case ONE_WEEK_NOTIFICATION_TYPE:
                title = context.getString(R.string.idle_activity_notif_title_2);
                message = context.getString(R.string.idle_activity_notif_message_2);
                days = 7;
                break;

        }

        // Label for analytics and for the opening intent; for example, level 2 gives
        // "idle_7_days".
        String notifTrackingLabel = String.format("idle_%d_days", days);

        if (!"".equals(title) && !"".equals(message)) {

            // Written before posting: level 1 writes 2, so the next alarm that reads 2 shows the
            // one-week text.
            VPNManager.editIdleActivityNotificationPreference(idleActivityNotificationLevel + 1);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.ic_stat_notify);
            builder.setColor(context.getResources().getColor(R.color.rocketvpn_accent));
            Intent notificationIntent = new Intent(context, HomeActivity.class);
            notificationIntent.putExtra("notification", notifTrackingLabel);
            notificationIntent.putExtra("origin", "idle");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras, so a tap opens HomeActivity with the label of the latest notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            notificationManager.notify(IDLE_ACTIVITY_WITHOUT_REWARD_NOTIFICATION_ID, builder.build());

            AnalyticsUtils.setUpGoogleAnalytics();
            AnalyticsUtils.sendEvent("notifications", "show", notifTrackingLabel);
        }
    }

    /**
     * Schedules two inexact alarms with the same action, a one-shot one at three days and a
     * repeating weekly one. They are kept apart only by request codes 125 and 126.
     */
    public static void setUpIdleNotificationAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntentThreeDays = new Intent(context, NotificationsAlarmReceiver.class);
        receiverIntentThreeDays.setAction(IDLE_ACTIVITY_ACTION);
        Intent receiverIntentWeek = new Intent(context, NotificationsAlarmReceiver.class);
        receiverIntentWeek.setAction(IDLE_ACTIVITY_ACTION);

        final long THREE_DAYS = 3 * DateUtils.DAY_IN_MILLIS;
        final int THREE_DAYS_ID = 125;
        final long ONE_WEEK = DateUtils.WEEK_IN_MILLIS;
        final int ONE_WEEK_ID = 126;

        PendingIntent threeDaysPendingRequestIntent = PendingIntent.getBroadcast(context,
                THREE_DAYS_ID, receiverIntentThreeDays, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent oneWeekPendingRequestIntent = PendingIntent.getBroadcast(context,
                ONE_WEEK_ID, receiverIntentWeek, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first makes a repeat call restart both timers from now.
        alarmManager.cancel(threeDaysPendingRequestIntent);
        alarmManager.cancel(oneWeekPendingRequestIntent);

        // RTC alarms do not wake the device; a due alarm is delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + THREE_DAYS,
                threeDaysPendingRequestIntent);

        // The weekly alarm first fires one week from now and then roughly weekly, since the system
        // may shift inexact repeats.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + ONE_WEEK,
                ONE_WEEK, oneWeekPendingRequestIntent);
    }

    /**
     * Cancels both alarms by rebuilding pending intents that match the scheduled ones: same
     * receiver, action and request code. The ids 125 and 126 must stay equal to those in
     * setUpIdleNotificationAlarm, or the alarms are not found.
     */
    public static void cancelIdleNotificationAlarm(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntentThreeDays = new Intent(context, NotificationsAlarmReceiver.class);
        receiverIntentThreeDays.setAction(IDLE_ACTIVITY_ACTION);
        Intent receiverIntentWeek = new Intent(context, NotificationsAlarmReceiver.class);
        receiverIntentWeek.setAction(IDLE_ACTIVITY_ACTION);
        final int THREE_DAYS_ID = 125;
        final int ONE_WEEK_ID = 126;

        PendingIntent threeDaysPendingRequestIntent = PendingIntent.getBroadcast(context,
                THREE_DAYS_ID, receiverIntentThreeDays, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent oneWeekPendingRequestIntent = PendingIntent.getBroadcast(context,
                ONE_WEEK_ID, receiverIntentWeek, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(threeDaysPendingRequestIntent);
        alarmManager.cancel(oneWeekPendingRequestIntent);

    }


}
