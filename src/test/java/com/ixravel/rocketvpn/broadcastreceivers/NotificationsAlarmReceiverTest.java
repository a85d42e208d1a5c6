/*
 * Checks the idle reminders that the app schedules with AlarmManager, firing each alarm by hand
 * through Robolectric's shadows. The first test starts the VPN service and the home screen, then
 * fires the next two pending alarms. It expects the first and then the second reminder title, and
 * a content intent that opens HomeActivity. The second test replays boot, upgrades the logged-in
 * user to premium on the test backend and stores that user. It then expects the pending alarm to
 * post nothing and to leave no alarm behind.
 */
package com.ixravel.rocketvpn.broadcastreceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set fresh in setUp for each test; the server behind it is stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        // Called on the class, so it ends the backend that AppHost started, not just the handle
        // kept in the field.
        BackendServer.stop();
    }

    /** The next idle alarm goes off; the reminder it shows, if any. */
    private Notification fire() {
        // Fires the earliest pending alarm. Idling the main looper then runs the receiver, so any
        // notification exists before it is read.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the receiver's fixed id, so only the idle reminder counts; this is null
        // when that alarm posted nothing.
        return shadowOf(notifications).getNotification(NotificationsAlarmReceiver.IDLE_ACTIVITY_WITHOUT_REWARD_NOTIFICATION_ID);
    }

    @Test
    public void firstStartSchedulesTheThreeThenSevenDayRemindersThatOpenHome() {
        // The VPN service is set up before HomeActivity starts; the alarms fired below come from
        // that start.
        AppHost.vpnService();
        HomeActivity home = AppHost.startHome(null);

        Notification threeDays = fire();
        assertEquals(app.getString(R.string.idle_activity_notif_title_1), shadowOf(threeDays).getContentTitle());
        Intent open = shadowOf(threeDays.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The content intent must carry this origin extra as well as the HomeActivity target.
        assertEquals("idle", open.getStringExtra("origin"));
        // The second fire takes whichever alarm is now earliest, so the two titles must come in
        // order.
        assertEquals(app.getString(R.string.idle_activity_notif_title_2), shadowOf(fire()).getContentTitle());
    }

    @Test
    public void afterBootNoReminderOnceTheUserIsPremium() throws Exception {
        // Idling after the boot broadcast lets the receiver schedule its alarm, which fire() below
        // relies on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        RocketVPNUser user = UserManager.getInstance().getLoggedUser();
        UserManager.getUser(user.getUsername(), user.getPassword());
        backend.makePremium(user.getUsername());
        // The premium copy is fetched again after the backend change and stored, so the alarm sees
        // the upgraded user.
        UserManager.storeUser(UserManager.getUser(user.getUsername(), user.getPassword()));

        assertNull(fire());
        // Besides posting nothing, firing must leave no next reminder scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
