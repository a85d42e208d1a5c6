/*
 * Reacts to a broadcast by scheduling the idle reminder alarms, but only for a logged-in user who
 * is not premium.
 */
package com.ixravel.rocketvpn.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixravel.rocketvpn.managers.UserManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(BootReceiver.class.getSimpleName(), "onReceived");
        boolean isPremium = UserManager.getInstance().getLoggedUser().isPremium();
        // Each call restarts both timers from now.
        if (!isPremium)
            NotificationsAlarmReceiver.setUpIdleNotificationAlarm(context);

    }

}
