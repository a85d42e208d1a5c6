package com.ixravel.rocketvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingUtilsTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        AppHost.device();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void connections(int count) {
        for (int i = 0; i < count; i++) {
            UserManager.setConnectBtnStatus(true);
        }
    }

    @Test
    public void promptShowsOnceWhenTheConnectCountReachesItsMaximum() {
        connections(UserManager.MAX_CONNECT_BTN_NUM - 1);
        RatingUtils.startRatingMechanism(home);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        connections(1);
        RatingUtils.startRatingMechanism(home);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        RatingUtils.startRatingMechanism(home);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void likeOpensTheStorePage() {
        connections(UserManager.MAX_CONNECT_BTN_NUM);
        RatingUtils.startRatingMechanism(home);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.ixravel.rocketvpn", started.getDataString());
    }
}
