/*
 * Checks push messaging with services built by Robolectric. ServiceGCM turns a message intent into
 * a notification showing its title and text, which opens HomeActivity. A token refresh through
 * GcmInstanceIDListenerService, or opening HomeActivity with no token stored, must put the same
 * token in preferences and on the test backend. setUp prepares the device and backend and takes
 * the logged-in user; each test stops the backend afterwards.
 */
package com.ixravel.rocketvpn.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GcmServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private RocketVPNUser user;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        backend = AppHost.backend();
        user = UserManager.getInstance().getLoggedUser();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void pushShowsItsMessageThatOpensHome() {
        // The "from", "title" and "message" extras stand in for the push payload the service
        // reads.
        Intent push = new Intent(app, ServiceGCM.class).putExtra("from", "sender")
                .putExtra("title", "Weekend offer").putExtra("message", "Unlimited for less");
        // Delivers the intent as a start with flags 0 and start id 1.
        Robolectric.buildService(ServiceGCM.class, push).create().startCommand(0, 1);

        // Only one notification is posted in this test, so the first one is the push.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Weekend offer", shadowOf(notice).getContentTitle());
        assertEquals("Unlimited for less", shadowOf(notice).getContentText());
        assertEquals(HomeActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresTheTokenAndSendsItToTheServer() throws Exception {
        UserManager.getUser(user.getUsername(), user.getPassword());
        // The refresh service runs here, but the token reaches the server later, hence the wait
        // below.
        Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);

        // The test polls until the backend holds a token for the user, then compares it with the
        // stored one; both must match.
        AppHost.idleUntil(() -> backend.getDeviceToken(user.getUsername()) != null);
        assertEquals(backend.getDeviceToken(user.getUsername()), UserManager.getGcmTokenFromPrefs());
    }

    @Test
    public void startUpSendsATokenWhenNoneIsStored() {
        // The VPN service is set up before HomeActivity starts, as in the other activity tests.
        AppHost.vpnService();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // No token was stored before this start, so any token the backend holds came from startup.
        AppHost.idleUntil(() -> backend.getDeviceToken(user.getUsername()) != null);
        assertEquals(backend.getDeviceToken(user.getUsername()), UserManager.getGcmTokenFromPrefs());
    }
}
