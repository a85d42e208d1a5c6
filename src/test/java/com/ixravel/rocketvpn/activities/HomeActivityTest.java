/*
 * Robolectric tests of the home screen that run the real activities against a local backend and a
 * fake VPN service set up by AppHost. Most tests start the backend, start home, and drive it
 * through clicks. When home starts ConnectionActivity or DisconnectionActivity for a result, the
 * test builds that activity itself and waits on the static HomeActivity.sIsVPNEnabled flag. Some
 * tests leave the backend off on purpose to exercise failures. The backend is stopped after every
 * test.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaza.caketube.pojo.ServerItem;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.customviews.cards.BrowserCard;
import com.ixravel.rocketvpn.customviews.cards.LauncherCard;
import com.ixravel.rocketvpn.customviews.cards.LocationCard;
import com.ixravel.rocketvpn.customviews.cards.NativeAdCard;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The home screen: start-up, connect and disconnect, the location pickers, auto-connect.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The backend is not started here: each test starts it with AppHost.backend() only when it
     * needs the server up.
     */
    @Before
    public void setUp() {
        AppHost.device();
        AppHost.vpnService();
    }

    @After
    public void tearDown() {
        // Stopped after every test, including tests that never started a backend.
        BackendServer.stop();
    }

    /** Answers the screen home started for a result, the way the system runs it. */
    static void connect(HomeActivity home) {
        // The started-for-result intent is taken from home's queue and must point at
        // ConnectionActivity. The same intent is then used to build that screen.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ConnectionActivity.class.getName(), intent.getComponent().getClassName());
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
        // The helper waits first for the connection screen to finish, then for the static VPN
        // flag. Later assertions read home's state, which follows that flag.
        AppHost.idleUntil(connection::isFinishing);
        AppHost.idleUntil(() -> HomeActivity.sIsVPNEnabled);
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpShowsTheUserTheServerAndTheCards() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);

        // At start-up, with nothing chosen yet, the location shows the United States server.
        assertEquals("United States", home.locationText.getText().toString());
        assertEquals(home.getString(R.string.status_connection_not_secured), text(home, R.id.customview_status_txtSecureConnection));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_bandwidthCard).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_txtGetUnlimitedTop).getVisibility());
        LinearLayout cards = home.findViewById(R.id.activity_home_llyCards);
        assertTrue(cards.getChildAt(0) instanceof LocationCard);
        // Drawn once, the card's map opens its tile cache on disk.
        View map = cards.getChildAt(0);
        // The map card is measured and laid out at exactly 480 by 320 and drawn into a bitmap of
        // the same size. Only a real draw makes the map open its disk cache.
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 320);
        map.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        File journal = new File(home.getExternalCacheDir(), "mapbox_tiles_cache/journal");
        // The test waits until the journal file appears under the external cache directory.
        AppHost.idleUntil(journal::exists);
        assertTrue(cards.getChildAt(1) instanceof LauncherCard);
        assertTrue(cards.getChildAt(2) instanceof BrowserCard);
        // The ad never loads, so its card stays hidden.
        assertTrue(cards.getChildAt(3) instanceof NativeAdCard);
        assertEquals(View.GONE, cards.getChildAt(3).getVisibility());
        // With the products known, the store page is cached.
        AppHost.idleUntil(() -> {
            // getNextStartedService removes each started service from the queue as it returns it.
            // Repeated polls therefore step through every service until one carries a web_page_url
            // that starts with PRODUCTS_URL.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            return started != null && started.getStringExtra("web_page_url") != null
                    && started.getStringExtra("web_page_url").startsWith(WebStoreActivity.PRODUCTS_URL);
        });
    }

    @Test
    public void startUpWithTheServerDownTellsTheUserAndRetries() throws Exception {
        // No backend is running yet, so start-up fails and an alert dialog shows the default error
        // message.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.error_default),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The backend comes up only now. The dialog's positive button then retries, and a hidden
        // spinner marks that the retried load has finished.
        AppHost.backend();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.idleUntil(() -> home.loadingSpinnerView.getVisibility() == View.GONE);
        assertEquals("United States", home.locationText.getText().toString());
    }

    @Test
    public void homeBroughtBackShowsTheUserLoggedInOrUpgradedMeanwhile() throws Exception {
        BackendServer server = AppHost.backend();
        // A free account exists on the backend before home starts, so the login below can succeed.
        server.addAccount("free@example.com", "secret1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        AppHost.idleUntil(() -> home.loadingSpinnerView.getVisibility() == View.GONE);

        // Home is paused and stopped while LoginActivity runs. restart() and resume() bring it
        // back, and it then hides the login row and the upgrade banner.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("free@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        AppHost.idleUntil(login::isFinishing);
        controller.restart().resume();
        AppHost.idleUntil(() -> home.findViewById(R.id.menu_login).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_txtGetUnlimitedTop).getVisibility());

        // The purchase confirmation hands the running home from_purchase.
        server.makePremium("free@example.com");
        // With the account made premium, home receives a new intent with from_purchase set to
        // true. The test waits for the purchase-more-time row to show and checks that the
        // bandwidth card is hidden.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("from_purchase", true));
        AppHost.idleUntil(() -> home.findViewById(R.id.menu_purchase_more_time).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_bandwidthCard).getVisibility());
    }

    @Test
    public void connectAndDisconnectFromHome() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);
        home.findViewById(R.id.activity_home_btnConnect).performClick();
        connect(home);
        assertEquals(home.getString(R.string.status_connection_secured), text(home, R.id.customview_status_txtSecureConnection));
        assertEquals(home.getString(R.string.disconnect), text(home, R.id.activity_home_btnConnect));

        // While connected, the same button starts DisconnectionActivity for a result. The wait
        // ends when the static flag turns false.
        home.findViewById(R.id.activity_home_btnConnect).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        DisconnectionActivity disconnection = Robolectric.buildActivity(DisconnectionActivity.class, intent).setup().get();
        AppHost.idleUntil(disconnection::isFinishing);
        AppHost.idleUntil(() -> !HomeActivity.sIsVPNEnabled);
        assertEquals(home.getString(R.string.status_connection_not_secured), text(home, R.id.customview_status_txtSecureConnection));
    }

    @Test
    public void aQuickLocationChosenWhileConnectedReconnectsToIt() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);
        home.findViewById(R.id.activity_home_btnConnect).performClick();
        connect(home);

        // Tapping the location row opens the quick-location list. The looper is idled so the view
        // holder at position 2, Germany, exists.
        home.findViewById(R.id.activity_home_llyLocation).performClick();
        RecyclerView quickLocations = home.findViewById(R.id.activity_home_recyclerQuickLocations);
        assertEquals(View.VISIBLE, quickLocations.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        quickLocations.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals("de", VPNManager.getCurrentServer().getCountry());
        assertEquals("Germany", home.locationText.getText().toString());
        // Picking a location while connected switches the current server at once and drops the
        // VPN. Home then starts a new ConnectionActivity, which connect() runs, and the last
        // server stored becomes "de".
        AppHost.idleUntil(() -> !HomeActivity.sIsVPNEnabled);
        connect(home);
        assertEquals("de", UserManager.getLastServer().getCountry());
    }

    @Test
    public void theLocationCardOpensTheFullList() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);
        home.findViewById(R.id.customview_bandwidth_txtChangeLocation).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LocationsActivity.class.getName(), intent.getComponent().getClassName());

        // The LocationsActivity result, RESULT_LOCATION with "fr" as the chosen location, is
        // delivered by hand. Home then shows France.
        shadowOf(home).receiveResult(intent, LocationsActivity.RESULT_LOCATION,
                new Intent().putExtra(LocationsActivity.EXTRA_CHOOSEN_LOCATION, "fr"));
        assertEquals("France", home.locationText.getText().toString());
    }

    @Test
    public void locationPickersTellWhenTheServersCannotLoad() {
        // No backend and no home here: the current server is set directly, so both pickers have a
        // country to show.
        ServerItem us = new ServerItem();
        us.setCountry("us");
        VPNManager.setCurrentServer(us);
        // The VPN service's session is over, so it lists no servers.
        UserManager.getAFClientService().destroySession();
        LocationsActivity locations = Robolectric.buildActivity(LocationsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, locations.findViewById(R.id.activity_locations_llyLoading).getVisibility());
        assertEquals(View.VISIBLE, locations.findViewById(R.id.activity_locations_listLocations).getVisibility());
        assertEquals(locations.getString(R.string.error_default), ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the next assertion sees only the launcher picker's own toast,
        // not the one left over from LocationsActivity.
        ShadowToast.reset();
        LauncherLocationActivity launcher = Robolectric.buildActivity(LauncherLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, launcher.findViewById(R.id.launcher_progress_locations).getVisibility());
        assertEquals(launcher.getString(R.string.error_default), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkALocationClickToasts() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus a CONNECTIVITY_ACTION broadcast makes home record that it is
        // offline. The test waits on home.networkConnected before tapping.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idleUntil(() -> !home.networkConnected);

        home.findViewById(R.id.activity_home_llyLocation).performClick();
        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoConnectIsStoredAndConnectsAtStart() throws Exception {
        AppHost.backend();
        HomeActivity home = AppHost.startHome(null);
        // The auto-connect row stores the setting in UserManager at once.
        home.findViewById(R.id.menu_autoconnect_row).performClick();
        assertTrue(UserManager.getAutoConnect());

        // The second home starts ConnectionActivity without any click, because auto-connect is
        // stored. connect() runs that screen to the end.
        HomeActivity next = AppHost.startHome(null);
        assertNotNull(next);
        connect(next);
    }
}
