/*
 * Runs a free session end to end: home's connect button leads through ConnectionActivity to an
 * enabled VPN and a recorded start of BandwidthIntentService with the "start" extra. The test then
 * reports the whole free allowance through VpnStatus. After the check's first run, it expects the
 * VPN off, a start with "stop" and the upgrade dialog.
 */
package com.ixravel.rocketvpn.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.ConnectionActivity;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import de.blinkt.openvpn.core.VpnStatus;

@RunWith(RobolectricTestRunner.class)
public class BandwidthLocalCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();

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

    /** The next start of BandwidthIntentService that the app asked Android for (home starts others too). */
    private Intent nextBandwidthServiceStart() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, BandwidthIntentService.class).equals(intent.getComponent()));
        return intent;
    }

    /** The check is a java.util.Timer (first run 30 s on, in real time): this test waits for it. */
    @Test
    public void freeSessionThatUsesItAllIsDisconnectedAndOffersTheUpgrade() throws Exception {
        HomeActivity home = AppHost.startHome(null);
        home.findViewById(R.id.activity_home_btnConnect).performClick();
        // Robolectric only records the activity started for a result, so ConnectionActivity is
        // built by hand from that intent.
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        AppHost.idleUntil(connection::isFinishing);
        AppHost.idleUntil(() -> HomeActivity.sIsVPNEnabled);
        // The first matching start after connecting must carry "start".
        assertTrue(nextBandwidthServiceStart().hasExtra("start"));

        // The tunnel has carried the whole free allowance in this session.
        VpnStatus.updateByteCount((long) UserManager.getTotalBandwidth(), 0);
        // Idling the main looper does not move a java.util.Timer, so the thread sleeps through it.
        Thread.sleep(30000);
        AppHost.idleUntil(() -> !HomeActivity.sIsVPNEnabled);

        // Consumes the next matching start, which must now carry "stop".
        assertTrue(nextBandwidthServiceStart().hasExtra("stop"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_upgrade_btnUpgrade));
    }
}
