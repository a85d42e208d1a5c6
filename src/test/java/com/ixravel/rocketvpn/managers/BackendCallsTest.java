/*
 * Exercises two calls end to end against the local backend that setUp starts and tearDown stops. A
 * login with a wrong password must raise RocketVPNException carrying the server's error code.
 * Fetching products must return the three offered and persist the billing config in the billing
 * preferences.
 */
package com.ixravel.rocketvpn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.appstarter.utils.PreferencesUtils;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.errors.RocketVPNException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * UserManager and BillingManager against the RocketVPN server (the replacement one).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        backend = AppHost.backend();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void aWrongPasswordFailsWithTheServersCode() {
        // The account exists, so the failure comes from the password and not from an unknown user.
        backend.addAccount("user@example.com", "secret12");
        try {
            UserManager.getUser("user@example.com", "wrong");
            // Reached only if getUser returns normally instead of throwing.
            fail();
        } catch (RocketVPNException e) {
            // The server's code is passed through unchanged in the exception.
            assertEquals(-199, e.getErrorCode());
        }
    }

    @Test
    public void theProductsAreFetchedAndStored() {
        assertEquals(3, BillingManager.getAndStoreProducts().size());
        // The empty default means that a missing key fails this check the same way an empty stored
        // value would.
        assertFalse(PreferencesUtils.getSharedPreferences(BillingManager.PREFERENCES_NAME_BILLING)
                .getString(BillingManager.PREFERENCES_KEY_BILLING_CONFIG, "").isEmpty());
    }
}
