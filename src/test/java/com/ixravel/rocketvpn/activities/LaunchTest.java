/*
 * Drives LauncherActivity with the SIM country set for each test, and in one case the device
 * region and default locale, then checks which screen the launcher starts next. For an EU country
 * the GDPR disclaimer must come first. Accepting it, or coming back from the data settings screen,
 * must lead to HomeActivity. A launch made later in the same test must go straight home.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The launch: LauncherActivity, and the GDPR screens for users in the EU.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHost.device();
    }

    /**
     * Builds LauncherActivity up to resumed, asserts it has already finished itself, and returns
     * the intent it started. Returns null if nothing was started, and the caller's getComponent
     * then throws.
     */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Sets the SIM country code on the shadowed TelephonyManager of the test application; an empty
     * string is the no-SIM-country case.
     */
    private static void simCountry(String country) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(country);
    }

    @Test
    public void outsideTheEuTheLauncherOpensHome() {
        simCountry("us");
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void inTheEuTheDisclaimerShowsOnceAndAcceptOpensHome() {
        simCountry("de");
        Intent disclaimer = launch();
        assertEquals(GDPRDisclaimerActivity.class.getName(), disclaimer.getComponent().getClassName());

        // The disclaimer is built from the very intent the launcher started, so any extras it
        // carries reach the screen.
        Activity screen = Robolectric.buildActivity(GDPRDisclaimerActivity.class, disclaimer).setup().get();
        screen.findViewById(R.id.tv_accept).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second launch after accepting must go straight home, so the acceptance has to outlast
        // the screen.
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void manageSettingsSavesTheChoiceAndTurnsCollectionOff() {
        simCountry("fr");
        Activity disclaimer = Robolectric.buildActivity(GDPRDisclaimerActivity.class, launch()).setup().get();
        disclaimer.findViewById(R.id.tv_manage_settings).performClick();
        // Manage settings is started for a result, so the disclaimer only moves on once that
        // result comes back.
        Intent settingsIntent = shadowOf(disclaimer).getNextStartedActivityForResult().intent;

        Activity settings = Robolectric.buildActivity(GDPRDataSetingsActivity.class, settingsIntent).setup().get();
        // One click toggles the allow-collection row; the assertions below expect collection off
        // after accept saves the choice.
        settings.findViewById(R.id.ll_allow_data_collect).performClick();
        settings.findViewById(R.id.tv_accept).performClick();

        assertFalse(UserManager.isUserDataCollectionAllowed());
        assertTrue(GoogleAnalytics.getInstance(settings).getAppOptOut());
        // The result is handed to the disclaimer by hand, since separately built activities do not
        // pass it themselves; only after this is the disclaimer marked shown and home started.
        shadowOf(disclaimer).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        assertTrue(UserManager.isGDPRDisclaimerShown());
        assertEquals(HomeActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEuIsFoundWithoutASimCountryAndInATurkishLocale() {
        // No SIM country: the device's region decides.
        simCountry("");
        // The configuration locale becomes French in France, so the region alone must count as EU.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(GDPRDisclaimerActivity.class.getName(), launch().getComponent().getClassName());

        // "it" upper-cased in Turkish would be "İT", which is no country.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // The configuration is back to US English first, so here the SIM country alone must make
        // the case EU.
        Locale.setDefault(new Locale("tr", "TR"));
        simCountry("it");
        assertEquals(GDPRDisclaimerActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void fullPolicyOpensTheBrowser() {
        simCountry("de");
        Activity disclaimer = Robolectric.buildActivity(GDPRDisclaimerActivity.class, launch()).setup().get();
        disclaimer.findViewById(R.id.tv_show_full_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(disclaimer).getNextStartedActivity().getAction());
    }
}
