/*
 * Checks when home asks for a rating. Connect-button presses are recorded through UserManager a
 * set number of times, home is started with its main looper run one second on, and the latest
 * dialog is read. One press short of MAX_CONNECT_BTN_NUM shows no dialog; at the maximum, the
 * positive button must open the app's store page.
 */
package com.ixravel.rocketvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RatingUtilsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        AppHost.backend();
        AppHost.vpnService();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Home started; its rating timer has run. */
    private static HomeActivity startHome() {
        HomeActivity home = AppHost.startHome(null);
        // idleFor moves the paused main-looper clock one second, running what home posted that far
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static void connections(int count) {
        for (int i = 0; i < count; i++) {
            UserManager.setConnectBtnStatus(true);
        }
    }

    @Test
    public void noPromptBelowTheConnectCountMaximum() {
        connections(UserManager.MAX_CONNECT_BTN_NUM - 1);
        startHome();
        // Robolectric resets the latest dialog between tests, so null means none showed in this
        // one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promptAtTheMaximumAndLikeOpensTheStorePage() {
        connections(UserManager.MAX_CONNECT_BTN_NUM);
        HomeActivity home = startHome();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.ixravel.rocketvpn", started.getDataString());
    }
}
