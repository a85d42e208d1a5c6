/*
 * Runs a one-minute alarm loop that polls the server for the logged-in user's remaining bandwidth
 * and posts escalating notices. A "start" intent schedules the first alarm. Each alarm delivers a
 * "periodical" intent that runs checkBandwidth() and reschedules, and a "stop" intent cancels the
 * pending alarm. Once the bandwidth is used up, the loop ends and HomeActivity is brought up
 * instead of rescheduling. Notice progress is kept in VPNManager's notification preference, which
 * BandwidthLocalCheck also reads and advances.
 */
package com.ixravel.rocketvpn.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.NotificationUtils;

/**
 * An intent service that periodically checks the remaining bandwidth and notifies the user.
 */
public class BandwidthIntentService extends IntentService {

    /**
     * Remaining amount read from the server at each check; 5 * 1024 * 1024 * 100 = 524,288,000
     * until the first read.
     */
    private double remainingBandwidth = 5L * 1024 * 1024 * 100L;
    /**
     * Static so that a "stop" intent handled later can cancel the alarm set while an earlier
     * intent was handled.
     */
    private static AlarmManager alarmManager = null;
    private static PendingIntent pendingIntent = null;

    public BandwidthIntentService() {
        super("BandwidthIntentService");
    }

    public static void startBandwidthIntentService(Context context) {
        Intent service = new Intent(context, BandwidthIntentService.class);
        service.putExtra("start", true);
        context.startService(service);
    }

    public static void stopBandwidthIntentService(Context context) {
        Intent service = new Intent(context, BandwidthIntentService.class);
        service.putExtra("stop", true);
        context.startService(service);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // "stop" is tested first, so an intent carrying both extras stops the loop.
        if (intent.hasExtra("stop")) {
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        } else if (intent.hasExtra("start")) {
            scheduleAlarm();
        } else if (intent.hasExtra("periodical")) {
            // Only a true result, meaning the final exhaustion notice was just shown, breaks the
            // chain of alarms.
            if (!checkBandwidth()) {
                scheduleAlarm();
            } else {
                // NEW_TASK is required to launch an activity from a service context.
                Intent activityIntent = new Intent(Intent.ACTION_MAIN)
                        .setComponent(
                                new ComponentName("com.ixravel.rocketvpn", "com.ixravel.rocketvpn.activities.HomeActivity"))
                        .putExtra("bandwidth", false)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(activityIntent);
            }
        }
    }

    private void scheduleAlarm() {
        long time = System.currentTimeMillis();
        AlarmManager alarm = (AlarmManager) (getApplicationContext()).getSystemService(
                Context.ALARM_SERVICE);
        Intent i = new Intent(getApplicationContext(), BandwidthIntentService.class);
        i.putExtra("periodical", true);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new set() replaces any pending alarm instead of adding a second one.
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.set(AlarmManager.RTC_WAKEUP, time + 60000, pintent);

        pendingIntent = pintent;
        alarmManager = alarm;
    }

    private boolean checkBandwidth() {
        // Skips the server query when the last recorded check is under a minute old; in that case
        // no notice is shown and the caller reschedules.
        if (System.currentTimeMillis() - UserManager.getBandwidthCheckTime() > 1000 * 60) {
            RocketVPNUser user = UserManager.getInstance().getLoggedUser();
            try {
                remainingBandwidth = UserManager.getUserBandwidth(user.getUsername(), 3000L);
            } catch (RocketVPNException e) {
                //cannot get bandwidth from server: no notice this time, the next alarm checks again
                return false;
            }
            int bandwidthNotificationPreference = VPNManager.getBandwidthNotificationTypePreference();

            // The ratio counts only the usable range above the minimum: with total 1000 and min
            // 100, a remaining amount of 600 gives 600 / 900 ≈ 0.67, which triggers the first
            // notice if the preference is still 0.
            double bandwidthRatio = remainingBandwidth / (UserManager.getTotalBandwidth() - UserManager.getMinBandwidth());
            // The preference acts as a step counter going 0, 1, 2, 3, and each check advances at
            // most one step. A ratio that drops straight to 0 while the step is 0 therefore first
            // fires the 0.7 notice, then the 0.25 notice, and shows the final notice only on the
            // third check.
            if (bandwidthRatio <= 0.0
                    && bandwidthNotificationPreference == 2) {
                // Marks the allowance as fully used locally before the loop ends.
                UserManager.setUsedBandwidth(UserManager.getTotalBandwidth());
                NotificationUtils.showNotification(RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_title_3),
                        RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_message_3), "");
                VPNManager.editBandwidthNotificationPreference(++bandwidthNotificationPreference);
                return true;
            } else if (bandwidthRatio <= 0.25
                    && bandwidthNotificationPreference == 1) {
                NotificationUtils.showNotification(RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_title_1),
                        RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_message_1), "");
                VPNManager.editBandwidthNotificationPreference(++bandwidthNotificationPreference);
            } else if (bandwidthRatio <= 0.7
                    && bandwidthNotificationPreference == 0) {
                NotificationUtils.showNotification(RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_title_0),
                        RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_message_0), "");
                VPNManager.editBandwidthNotificationPreference(++bandwidthNotificationPreference);
            }
        }
        return false;
    }
}
