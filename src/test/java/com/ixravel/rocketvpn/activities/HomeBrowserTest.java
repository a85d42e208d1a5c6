/*
 * Robolectric tests of the routes from home into BrowserActivity: the browser card's address bar,
 * history and favourites, the browser quick-location overlay, and an ACTION_VIEW link from another
 * app shown in a bottom sheet. Activities that home starts are read from its shadow and built by
 * hand, and their results are delivered back with receiveResult. A loopback HttpServer stands in
 * for the linked site. connect() runs ConnectionActivity for any screen that started it with
 * request code 10.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * Home's ways into the browser: the browser card, the browser quick locations, and a link opened
 * from another app. Servers listed by the VPN client: us, gb, de, fr, ...
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowserTest {

    /**
     * The backend and the VPN service are up in every test here.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.device();
        AppHost.backend();
        AppHost.vpnService();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The browser opened from home's browser card (its address bar). */
    static BrowserActivity openBrowser(HomeActivity home) {
        home.findViewById(R.id.customview_browser_url_container).performClick();
        // The browser is started with startActivity, not for a result, so it is read with
        // getNextStartedActivity.
        return Robolectric.buildActivity(BrowserActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Runs the ConnectionActivity (request 10) the screen started and hands its answer back. */
    static void connect(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, started.intent).setup().get();
        AppHost.idleUntil(connection::isFinishing);
        // The connection screen's result code and intent are handed back to the screen that
        // started it, which then carries on, for example by loading its page.
        shadowOf(activity).receiveResult(started.intent, shadowOf(connection).getResultCode(), shadowOf(connection).getResultIntent());
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling after the click lets any work the click posted run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserCardOpensTheBrowserOnSearchAndOnAFavorite() {
        HomeActivity home = AppHost.startHome(null);
        home.findViewById(R.id.customview_browser_url_container).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), search.getComponent().getClassName());
        // A search from the card passes the current server's country and no url extra.
        assertEquals("us", search.getStringExtra("country_code"));
        assertFalse(search.hasExtra("url"));

        home.findViewById(R.id.customview_browser_txtHistory).performClick();
        assertEquals(BrowserHistoryActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // This favourite is only stored and passed along. The test never loads the page.
        DbManager.insertBrowserFavorite("Page", "http://127.0.0.1:9/page");
        home.findViewById(R.id.customview_browser_txtFavorites).performClick();
        ShadowActivity.IntentForResult favorites = shadowOf(home).getNextStartedActivityForResult();
        FavoriteListActivity list = Robolectric.buildActivity(FavoriteListActivity.class, favorites.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first row's info makes the list finish with a result. Home receives that
        // result and starts the browser with the favourite's url and the current country.
        click(((RecyclerView) list.findViewById(R.id.activity_browser_list_recycler)).getChildAt(0), R.id.browser_favorite_info);
        shadowOf(home).receiveResult(favorites.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/page", browser.getStringExtra("url"));
        assertEquals("us", browser.getStringExtra("country_code"));
    }

    @Test
    public void browserQuickLocationOpensTheBrowserInThatCountry() {
        HomeActivity home = AppHost.startHome(null);
        View overlay = home.findViewById(R.id.activity_home_browserQuickLocations);
        home.findViewById(R.id.customview_browser_location).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A tap outside the panel closes it.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        home.findViewById(R.id.customview_browser_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.activity_home_browserQuickLocations_recycler);
        // Child 2 is "de", following the server order in the class comment: us, gb, de, fr.
        View de = list.getChildAt(2);
        assertEquals(VPNManager.getCountryName("de"), ((TextView) de.findViewById(R.id.browser_quick_location_item_txtCountryName)).getText().toString());
        de.performClick();

        assertEquals(View.GONE, overlay.getVisibility());
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("de", browser.getStringExtra("country_code"));
    }

    @Test
    public void linkFromAnotherAppOpensInTheChosenCountry() throws Exception {
        // The link's site, on loopback: it records the paths asked of it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 asks for any free port on loopback, which is read back into the link. The handler
        // answers 404 with a length of -1, meaning no body.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        site.start();
        String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/search?q=tent";
        // Starting home with an ACTION_VIEW intent for the link shows the bottom sheet at once.
        HomeActivity home = AppHost.startHome(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(home.bottomSheetLayout.isSheetShowing());
        // The sheet's icon is the site's favicon, at its root.
        AppHost.idleUntil(() -> !asked.isEmpty());
        // The site is stopped after the first request. Only the favicon path is checked.
        site.stop(0);
        assertEquals("/favicon.ico", asked.get(0));
        TextView country = (TextView) home.findViewById(R.id.ext_url_bs_location_country);
        assertEquals(VPNManager.getCountryName("us"), country.getText().toString());

        home.findViewById(R.id.ext_url_bs_action_change_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The picker is given the sheet's current country, "us". Child 3 of its list is "fr",
        // which the sheet then shows.
        assertEquals("us", picker.intent.getStringExtra(ExternalUrlLocationActivity.EXTRA_COUNTRY_CODE));
        ExternalUrlLocationActivity locations = Robolectric.buildActivity(ExternalUrlLocationActivity.class, picker.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) locations.findViewById(R.id.recycler_locations)).getChildAt(3).performClick();
        shadowOf(home).receiveResult(picker.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        assertEquals(VPNManager.getCountryName("fr"), country.getText().toString());

        // Connecting from the sheet closes it and starts the browser with the chosen country and
        // the original link as extras.
        home.findViewById(R.id.ext_url_bs_action_connect).performClick();
        assertFalse(home.bottomSheetLayout.isSheetShowing());
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("fr", browser.getStringExtra("country_code"));
        assertEquals(link, browser.getStringExtra("url"));

        // Not connected yet: the browser connects in that country, then loads the link.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        connect(activity);
        assertEquals("fr", VPNManager.getCurrentServer().getCountry());
        assertTrue(HomeActivity.sIsVPNEnabled);
        // After the result reaches the browser, the VPN is on in France and the WebView's last
        // loaded url is the link.
        assertEquals(link, shadowOf((WebView) activity.findViewById(R.id.activity_browser_webView)).getLastLoadedUrl());

        // Another link while home runs; cancel dismisses its sheet.
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:9/other")));
        assertTrue(home.bottomSheetLayout.isSheetShowing());
        home.findViewById(R.id.ext_url_bs_action_cancel).performClick();
        assertFalse(home.bottomSheetLayout.isSheetShowing());
    }
}
