/*
 * Runs one VPN connection end to end under Robolectric. A client logs in, picks a country and
 * fetches credentials. The real OpenVpnService binder is registered for binding, and an
 * AFConnectionService built on an activity is started, connected and disconnected. The two
 * anonymous listeners feed the fields the assertions read. The order matters: credentials before
 * connect, the binder before onStart, and the permission result before the state can reach
 * CONNECTED.
 */
package com.bradaza.caketube;

import static com.bradaza.caketube.AFClientServiceTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.ServerItem;

import de.blinkt.openvpn.core.OpenVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AFConnectionServiceTest {

    /**
     * Every reported state is appended in order; the test reads only the last element, so any
     * number of intermediate states may come before it.
     */
    private final List<AFConnectionService.VPNConnectionState> states = new ArrayList<>();
    /**
     * Set true by onConnected and false by onConnectionSuspended; it stays false until the service
     * connection callback fires.
     */
    private boolean serviceConnected;

    private final AFConnectionService.VPNConnectionStateListener stateListener =
            new AFConnectionService.VPNConnectionStateListener() {
                @Override
                public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState state) {
                    states.add(state);
                }

                @Override
                public void onVPNPermissionRequested() {
                }

                @Override
                public void onVPNPermissionGranted(boolean granted) {
                }
            };

    private final AFConnectionService.ServiceConnectionCallbacks connectionCallbacks =
            new AFConnectionService.ServiceConnectionCallbacks() {
                @Override
                public void onConnected() {
                    serviceConnected = true;
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    serviceConnected = false;
                }
            };

    @Test
    public void connectGoesConnectedAndDisconnectGoesBack() {
        Application app = RuntimeEnvironment.getApplication();
        AFClientService client = AFClientServiceTest.newClient();
        // Each client call is followed by idle() so that its result has arrived before the next
        // call or assertion reads it.
        client.login("device-token", "ixravel", new AFClientServiceTest.Result<LoginResponse>());
        idle();
        ServerItem germany = new ServerItem();
        germany.setCountry("de");
        client.setCountry(germany);
        AFClientServiceTest.Result<CredentialsResponse> credentials = new AFClientServiceTest.Result<>();
        client.getCredentials(credentials);
        idle();
        // The credentials must be filled in before connect uses them; the address checked is the
        // one this test expects for the request.
        assertEquals("127.0.0.13", credentials.value.getIp());

        // Android binds the manifest's service: here its real binder, handed over by Robolectric.
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        // Registers the service's binder for its component so that a bind to OpenVpnService
        // connects. It must be in place before onStart, after which serviceConnected is expected
        // true.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class),
                service.onBind(new Intent(app, OpenVpnService.class)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AFConnectionService vpn = AFConnectionService.newBuilder(activity)
                .addConnectionCallbacksListener(connectionCallbacks)
                .addVPNConnectionStateListener(stateListener)
                .setName("Rocket VPN").build();
        vpn.onStart();
        idle();
        assertTrue(serviceConnected);

        // The VPN permission is not held yet: the system dialog opens, the user grants it and the
        // activity hands the result on.
        vpn.connect(credentials.value, activity);
        // Unlike in AppHost.vpnService, ShadowVpnService's prepare result is left at its default
        // here, so connect starts the permission activity for result under VPN_PREPARE_REQUEST
        // instead of connecting.
        assertEquals(AFConnectionService.VPN_PREPARE_REQUEST,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Hands back the permission answer as the activity would; a null data intent is enough for
        // RESULT_OK.
        vpn.onActivityResult(AFConnectionService.VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
        idle();
        // Both the getter and the last listener report must be CONNECTED, so the listener is known
        // to be in step with the service's own state.
        assertEquals(AFConnectionService.VPNConnectionState.CONNECTED, vpn.getVPNConnectionState());
        assertEquals(AFConnectionService.VPNConnectionState.CONNECTED, states.get(states.size() - 1));

        vpn.disconnect();
        idle();
        assertEquals(AFConnectionService.VPNConnectionState.NOT_CONNECTED, states.get(states.size() - 1));
        vpn.onStop();
    }
}
