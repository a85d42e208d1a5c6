/*
 * Drives BandwidthIntentService under Robolectric against a BackendServer. Under Robolectric,
 * starting a service only records the intent. setUp starts the service as home does and handles
 * that start by hand. Each check() then fires the next scheduled alarm, handles the start that
 * follows, and reads and clears notification 11, so every check reports only a notice posted in
 * its own run. The tests set the user's used bandwidth on the server and assert the order of the
 * notice titles.
 */
package com.ixravel.rocketvpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.WebPageCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BandwidthIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private BackendServer backend;
    private String user;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        backend = AppHost.backend();
        // A user must be logged in by now: its name and password are what the server is asked for.
        RocketVPNUser logged = UserManager.getInstance().getLoggedUser();
        user = logged.getUsername();
        // The server creates the user; the app stores its total bandwidth (as start-up does).
        UserManager.getUser(user, logged.getPassword());
        // Home starts the service as a free user connects.
        BandwidthIntentService.startBandwidthIntentService(app);
        // Robolectric only queued the start above, so the service's first run happens here.
        runStartedService();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Android runs the service start the app asked for. */
    private void runStartedService() {
        // Takes the oldest start not yet taken; Robolectric returns null when none is queued.
        Intent intent = shadowOf(app).getNextStartedService();
        // create() alone does not deliver the intent, so onHandleIntent is called on the test
        // thread with the recorded intent.
        Robolectric.buildIntentService(BandwidthIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /** The service's alarm goes off and the check runs; the title of the notice it shows, if any. */
    private String check() {
        // Fires only the earliest pending alarm; once the service stops scheduling, peek gives
        // null, as the first test asserts.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        runStartedService();
        Notification notice = shadowOf(notifications).getNotification(11);
        notifications.cancelAll();
        return notice == null ? null : shadowOf(notice).getContentTitle().toString();
    }

    @Test
    public void noneLeftShowsTheThreeNoticesThenOpensHomeWithTheUpgradeDialog() {
        backend.setUsedBandwidth(user, (long) UserManager.getTotalBandwidth());

        // With zero left, three checks give the titles _0, _1 and then _3, and no alarm stays
        // scheduled after them.
        assertEquals(app.getString(R.string.remaining_bandwidth_notif_title_0), check());
        assertEquals(app.getString(R.string.remaining_bandwidth_notif_title_1), check());
        assertEquals(app.getString(R.string.remaining_bandwidth_notif_title_3), check());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        Intent home = shadowOf(app).getNextStartedActivity();
        // The default true makes a missing extra fail as well as a true one.
        assertFalse(home.getBooleanExtra("bandwidth", true));
        AppHost.vpnService();
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_upgrade_btnUpgrade));
        // Home's start-up ends here, not in the next test: the products load and the store page is cached.
        AppHost.idleUntil(() -> WebPageCacheManager.getCachingStatus() == WebPageCacheManager.CACHING_STARTED);
    }

    @Test
    public void eachNoticeShowsOnceHoweverManyChecksRun() {
        // Four fifths used: with a total of 1000, used is 800 and 200 remain.
        backend.setUsedBandwidth(user, (long) (UserManager.getTotalBandwidth() * 0.8));

        assertEquals(app.getString(R.string.remaining_bandwidth_notif_title_0), check());
        assertEquals(app.getString(R.string.remaining_bandwidth_notif_title_1), check());
        // Later checks must post nothing, since both notices for this level have already been
        // shown.
        assertNull(check());
        assertNull(check());
    }
}
