/*
 * Runs an in-process Timer that every 30 seconds asks a registered listener for the remaining
 * bandwidth and tells it when that reaches zero. It also posts the same stepped low-bandwidth
 * notices as BandwidthIntentService. The notice step is read from and written to VPNManager, so a
 * notice already shown by either path is not repeated by the other. A static flag records whether
 * a check was last started or stopped.
 */
package com.ixravel.rocketvpn.service;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.NotificationUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timely try to check localy how much bandwidth available
 *
 */
public class BandwidthLocalCheck {

    /* onBandwidthLocalCheckListener */
    onBandwidthLocalCheckListener listener;

    public static final long BANDWIDTH_ERROR = -1;

    /* timer */
    private Timer timer;
    /* active */
    private static boolean active = false;

    /**
     * onBandwidthCheck returns the remaining amount; a value of 0 or less leads to
     * onBandwidthRunOut on the same tick.
     */
    public interface onBandwidthLocalCheckListener{
        double onBandwidthCheck();
        void onBandwidthRunOut();
    }

    public void setBandwidthLocalCheckListener(onBandwidthLocalCheckListener listener) {
        this.listener = listener;
    }

    public void startBandwidthCheck(){
        timer = new Timer();
        // The first tick runs 30 s after starting, so nothing is checked immediately.
        timer.schedule(new TimerTask() {

            double bandwidthRatio;

            @Override
            public void run() {
                // With no listener set, each tick does nothing.
                if (listener != null) {
                    // get remaining bandwidth
                    if (listener.onBandwidthCheck() <= 0.0) {
                        listener.onBandwidthRunOut();
                    }
                    int bandwidthNotificationPreference = VPNManager.getBandwidthNotificationTypePreference();
                    // The listener is asked a second time here, so the ratio may use a different
                    // value than the run-out test above. With total 1000, min 100 and 200
                    // remaining, 200 / 900 ≈ 0.22 fires the 0.25 notice when the step is 1.
                    bandwidthRatio = listener.onBandwidthCheck() / (UserManager.getTotalBandwidth() - UserManager.getMinBandwidth());
                    if (bandwidthRatio <= 0.0
                            && bandwidthNotificationPreference == 2) {
                        NotificationUtils.showNotification(RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_title_3),
                                RocketVPNApplication.getAppContext().getString(R.string.remaining_bandwidth_notif_message_3), "");
                        VPNManager.editBandwidthNotificationPreference(++bandwidthNotificationPreference);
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
            }

        }, 30000L, 30000L); // every 30s
        // active is static while timer belongs to this instance, so the flag reflects the latest
        // start or stop on any instance.
        active = true;
    }

    public void stopBandwidthCheck(){
        active = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static boolean isBandwidthLocalCheckActive() {
        return active;
    }
}
