/*
 * Checks what the account screen shows for an anonymous user and for a stored premium user. It
 * also checks that logging out finishes the screen with RESULT_OK and leaves an anonymous user in
 * place. Each test resets the device and sets the user state in UserManager before the activity is
 * built, because the screen reads that state during setup.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountAndSupportActivityTest {

    @Before
    public void setUp() {
        AppHost.device();
        UserManager.clearUserData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anonymousUserSeesTheAnonymousLabelRemainingDataAndNoLogOut() {
        // Sizes are in bytes, 1048576 to a megabyte: 500 MB total less 125 MB used leaves 375 MB,
        // which the plan line shows as "375.00".
        UserManager.setTotalBandwidth(500 * 1048576f);
        UserManager.setUsedBandwidth(125 * 1048576f);

        AccountAndSupportActivity activity = Robolectric.setupActivity(AccountAndSupportActivity.class);

        assertEquals(activity.getString(R.string.account_anonymous),
                text(activity, R.id.activity_account_and_support_username_text));
        assertEquals(activity.getString(R.string.account_free_plan, "375.00"),
                text(activity, R.id.activity_account_and_support_plan_text));
        // An anonymous user gets no log-out button at all (GONE), not a disabled one.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_account_and_support_log_out_button).getVisibility());
    }

    @Test
    public void premiumUserSeesThePlanAndLogsOutWithResultOk() {
        RocketVPNUser user = new RocketVPNUser();
        user.setUsername("buyer@example.com");
        user.setPassword("secret");
        user.setPremium(true);
        user.setLoggedIn(true);
        user.setSubscriptionType("subscription");
        user.setSubscriptionId("rocket_month_1");
        UserManager.storeUser(user);

        AccountAndSupportActivity activity = Robolectric.setupActivity(AccountAndSupportActivity.class);
        assertEquals("buyer@example.com", text(activity, R.id.activity_account_and_support_username_text));
        // The subscription id "rocket_month_1" with type "subscription" is rendered as the monthly
        // unlimited plan text.
        assertEquals("Unlimited Bandwidth - Monthly Plan", text(activity, R.id.activity_account_and_support_plan_text));

        activity.findViewById(R.id.activity_account_and_support_log_out_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Logging out leaves a user in place whose username UserManager counts as anonymous, so
        // getLoggedUser is still non-null afterwards.
        assertTrue(UserManager.isAnonUser(UserManager.getInstance().getLoggedUser().getUsername()));
    }
}
