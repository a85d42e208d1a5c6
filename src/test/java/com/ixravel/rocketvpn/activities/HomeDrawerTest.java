/*
 * Robolectric tests of the home drawer rows, the upgrade banners and the forced-update check. The
 * helper click() starts home on first use and then reuses it. It opens the drawer with the menu
 * button, taps a row, idles the main looper, and returns the next activity home started, so each
 * row's target can be checked in turn. Remote-config defaults are changed only inside a try block
 * and reset afterwards.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import backend.BackendServer;

/**
 * The home drawer's rows and the prompts home shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Set on the first click() in a test and reused for that test's later clicks. The
     * forced-update test sets it directly.
     */
    private HomeActivity home;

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

    private Intent click(int row) {
        if (home == null) {
            home = AppHost.startHome(null);
        }
        home.findViewById(R.id.activity_home_btnMenu).performClick();
        home.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This can be null when a row starts nothing, as the settings row does.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void accountAndFaqOpenTheirScreensAndTheDrawerCloses() {
        assertEquals(AccountAndSupportActivity.class.getName(), target(click(R.id.menu_account)));
        // Main-looper work up to 400 ms ahead is run, so the drawer's close finishes before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.END));
        assertEquals(FaqActivity.class.getName(), target(click(R.id.menu_faq)));
    }

    @Test
    public void feedbackShareAndSendLoveHandTheirIntentsOn() {
        // The feedback and share rows start an intent that holds the actual intent in
        // EXTRA_INTENT, so that inner intent is the one checked.
        Intent feedback = click(R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + home.getString(R.string.support_email), feedback.getDataString());

        Intent share = click(R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ixravel.rocketvpn"));

        // Send love starts the market URI itself, with no wrapping.
        assertEquals("market://details?id=com.ixravel.rocketvpn", click(R.id.menu_send_love).getDataString());
    }

    @Test
    public void settingsOpenTheDrawerAndDataSettingsTheirScreen() {
        // The settings row keeps the drawer open.
        click(R.id.menu_settings);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.END));
        assertEquals(GDPRDataSetingsActivity.class.getName(), target(click(R.id.menu_gdpr_settings)));
    }

    @Test
    public void theStoreOpensFromTheDrawerAndTheBanners() {
        assertEquals(WebStoreActivity.class.getName(), target(click(R.id.menu_upgrade)));
        assertEquals(LoginActivity.class.getName(), target(click(R.id.menu_login)));
        assertEquals(WebStoreActivity.class.getName(), target(click(R.id.activity_home_txtGetUnlimitedTop)));
        assertEquals(WebStoreActivity.class.getName(), target(click(R.id.upgrade_button)));

        // LocationsActivity is built from its own getIntent with false, and its upgrade menu item
        // leads to the store as well.
        LocationsActivity locations = org.robolectric.Robolectric.buildActivity(LocationsActivity.class,
                LocationsActivity.getIntent(home, false)).setup().get();
        shadowOf(locations).clickMenuItem(R.id.action_upgrade_to_unlimited);
        assertEquals(WebStoreActivity.class.getName(), target(shadowOf(locations).getNextStartedActivity()));
    }

    @Test
    public void aForcedUpdateOpensTheStorePageAndClosesHome() {
        // With the force-update key true in the defaults, home finishes during setup and opens the
        // market page. The finally block empties the defaults so other tests do not inherit the
        // setting.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("Launch_ForceUpdate_IsActive", true));
        try {
            home = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(home.isFinishing());
            assertEquals("market://details?id=com.ixravel.rocketvpn", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        }
    }
}
