package com.ixravel.rocketvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.blinkt.openvpn.core.OpenVpnService;

/**
 * The host's part that a device gives the app: an ANDROID_ID, the RocketVPN server (here the
 * replacement one on loopback), and the VPN service bound as Android binds it.
 */
public final class AppHost {

    /**
     * Written into Settings.Secure by device(), so every test sees the same ANDROID_ID.
     */
    public static final String ANDROID_ID = "0123456789abcdef";

    private AppHost() {
    }

    /**
     * A fresh device: its ANDROID_ID, no user stored, not connected. (Static state of the app's
     * classes outlives a test under Robolectric, as it would a process.)
     */
    public static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        UserManager.clearUserData();
        VPNManager.setCurrentServer(null);
        HomeActivity.sIsVPNEnabled = false;
    }

    public static BackendServer backend() throws IOException {
        // Any server still running from an earlier test is stopped first, so each test gets a
        // fresh one.
        BackendServer.stop();
        return BackendServer.start();
    }

    /**
     * Binds the app's VPN service as Android does (for its own intent only: no Play billing
     * service binds, as on a device without Play); the user has already allowed the VPN.
     */
    public static OpenVpnService vpnService() {
        Application app = RuntimeEnvironment.getApplication();
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        Intent intent = new Intent(app, OpenVpnService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, OpenVpnService.class), service.onBind(intent));
        // A null prepare result means VpnService.prepare reports the permission as already
        // granted, so no dialog is started.
        ShadowVpnService.setPrepareResult(null);
        return service;
    }

    /** Home started as Android starts it (with the given intent, or none), once idle. */
    public static HomeActivity startHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Home counts as started only once its loading spinner is gone.
        idleUntil(() -> home.findViewById(R.id.activity_home_loadingSpinner).getVisibility() == View.GONE);
        return home;
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds (work done
     * on the app's background threads posts back to it); fails after about ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds. That is 500 × 100 ms = 50 s of looper clock, and about 500 × 20 ms =
        // 10 s of real sleep.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // idleFor only moves the looper's clock, so this real sleep gives the background
                // threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
