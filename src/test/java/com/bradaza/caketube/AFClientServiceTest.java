/*
 * Drives AFClientService under Robolectric. Each call takes a Result callback, idle() then runs
 * the main looper, and the test reads back what the callback was given. One test logs in and lists
 * the server countries; the other checks that an empty token is refused.
 */
package com.bradaza.caketube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AFClientServiceTest {

    /** Keeps what a ResponseCallback was given. */
    static class Result<T> implements ResponseCallback<T> {
        /**
         * Both fields stay null until the matching callback runs, so a null field shows that
         * callback never fired.
         */
        T value;
        ApiException error;

        @Override
        public void success(T response) {
            value = response;
        }

        @Override
        public void failure(ApiException e) {
            error = e;
        }
    }

    /** Built as UserManager builds it. */
    static AFClientService newClient() {
        return AFClientService.newBuilder((Application) RuntimeEnvironment.getApplication())
                .setHostUrl("https://vpn-backend.example")
                .setCarrierId("YOUR_CARRIER_ID")
                .setConnectionRetries(3)
                .build();
    }

    static void idle() {
        // Runs every task queued on the main looper, so callbacks posted there have run before the
        // assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginThenServersListsTheDataFileCountries() {
        AFClientService client = newClient();
        Result<LoginResponse> login = new Result<>();
        client.login("device-token", "ixravel", login);
        idle();
        assertNull(login.error);
        assertTrue(client.isLoggedIn());

        Result<ServersResponse> servers = new Result<>();
        client.getServers(servers);
        idle();
        List<String> codes = new ArrayList<>();
        for (ServerItem item : servers.value.getCountries()) {
            codes.add(item.getCountry());
        }
        // The order is compared as well as the codes, so a reordering of the servers makes this
        // fail.
        assertEquals(Arrays.asList("us", "gb", "de", "fr", "nl", "ca", "jp", "sg"), codes);
    }

    @Test
    public void emptyTokenLoginFailsAsUnauthorized() {
        AFClientService client = newClient();
        Result<LoginResponse> login = new Result<>();
        client.login("", "ixravel", login);
        idle();
        assertNull(login.value);
        // The failure arrives as an ApiException; its cause tells an unauthorized login apart from
        // other errors.
        assertTrue(login.error.getCause() instanceof UnauthorizedException);
        assertFalse(client.isLoggedIn());
    }
}
