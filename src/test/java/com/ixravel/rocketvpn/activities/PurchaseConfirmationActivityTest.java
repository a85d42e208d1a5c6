/*
 * Checks that activating from PurchaseConfirmationActivity links the anonymous account to the
 * buyer's account on a local BackendServer. It must also store the buyer as the logged user and
 * open HomeActivity flagged as coming from a purchase. Both users are fetched from the server
 * before the screen is built, so the server knows them when activation runs.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseConfirmationActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        server = BackendServer.start();
        // AsyncTask work runs inline, so the activation requests finish within the looper idle
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserManager.clearUserData();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void activateLinksTheAnonymousAccountStoresTheUserAndGoesHome() throws Exception {
        RocketVPNUser anon = UserManager.getAnonUser();
        // Home start-up has met the anonymous user on the server.
        UserManager.getUser(anon.getUsername(), anon.getPassword());
        server.addAccount("buyer@example.com", "secret1");
        // The fetched user then gets the email and password set on it, so the object passed in the
        // intent carries the credentials.
        RocketVPNUser buyer = UserManager.getUser("buyer@example.com", "secret1");
        buyer.setUsername("buyer@example.com");
        buyer.setPassword("secret1");

        // A new buyer, as the store passes it after a verified purchase.
        Intent intent = PurchaseConfirmationActivity.getIntent(RuntimeEnvironment.getApplication(), false, buyer, "subscription");
        PurchaseConfirmationActivity activity = Robolectric.buildActivity(PurchaseConfirmationActivity.class, intent).setup().get();
        activity.findViewById(R.id.activate).performClick();
        // Drains the main looper so the link request, the storing of the user and the navigation
        // all finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The server must record the anonymous username as linked to the buyer's email.
        assertEquals("buyer@example.com", server.getLinkedAccount(anon.getUsername()));
        RocketVPNUser stored = UserManager.getInstance().getLoggedUser();
        assertEquals("buyer@example.com", stored.getUsername());
        assertTrue(stored.isLoggedIn());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("from_purchase", false));
    }
}
