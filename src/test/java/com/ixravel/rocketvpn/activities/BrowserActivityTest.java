/*
 * Drives the browser screen against the loopback test backend with a bound VPN service; each test
 * starts from a fresh device and checks what the WebView shadow last loaded. The helpers build the
 * flow: type fills the address bar and either presses Enter or waits for predictions, fromMenu
 * opens a menu screen from its recorded intent, and answer hands that screen's result back. The
 * last two tests build the browser directly as already connected, so bookmarks and the history cap
 * are tested without the connect flow.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaza.caketube.AFConnectionService;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.VPNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * The browser as opened from home's browser card (HomeBrowserTest.openBrowser), its connection
 * through ConnectionActivity, its menu, and its no-network handling.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Nothing is fetched from this address, because Robolectric's WebView only records loadUrl
     * calls; the tests therefore compare URLs.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";

    private final Application app = RuntimeEnvironment.getApplication();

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

    /**
     * With enter, the key event is dispatched and queued main-thread work is run once. Without it,
     * the test waits through AppHost.idleUntil, up to about ten seconds, for at least one
     * prediction row.
     */
    private static void type(BrowserActivity browser, String text, boolean enter) {
        EditText addressBar = (EditText) browser.findViewById(R.id.activity_browser_editTxtAddressBar);
        addressBar.setText(text);
        if (enter) {
            addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            // The predictions are looked up in the background.
            RecyclerView predictions = (RecyclerView) browser.findViewById(R.id.activity_browser_recyclerViewPrediction);
            AppHost.idleUntil(() -> predictions.getChildCount() > 0);
        }
    }

    /**
     * Returns null until the browser has called loadUrl on its WebView.
     */
    private static String loaded(BrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.activity_browser_webView)).getLastLoadedUrl();
    }

    /** Home started, the browser opened from its card, connected on PAGE. */
    private static BrowserActivity browserOnPage() {
        // The page is typed before connecting, so it is the connection flow that loads it.
        BrowserActivity browser = HomeBrowserTest.openBrowser(AppHost.startHome(null));
        type(browser, PAGE, true);
        HomeBrowserTest.connect(browser);
        return browser;
    }

    /** Opens the screen from the browser's menu item (checking its request code) and starts it. */
    private static <T extends Activity> T fromMenu(BrowserActivity browser, int item, int requestCode, Class<T> screen) {
        // The screen is built from the exact intent the browser started, so that its getIntent
        // matches that request later in answer.
        browser.findViewById(item).performClick();
        ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(BrowserActivity browser, Activity screen) {
        // receiveResult finds the request code by matching this intent against the browser's
        // started requests, then delivers the screen's result code and data to onActivityResult.
        shadowOf(browser).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedAddressOrWordsLoadOnceConnected() {
        BrowserActivity browser = HomeBrowserTest.openBrowser(AppHost.startHome(null));
        // Without Enter only the prediction panel opens, and its first row echoes the typed text.
        type(browser, "127.0.0.1:9/page", false);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.activity_browser_prediction_and_favorite).getVisibility());
        RecyclerView predictions = (RecyclerView) browser.findViewById(R.id.activity_browser_recyclerViewPrediction);
        assertEquals("127.0.0.1:9/page", ((TextView) predictions.getChildAt(0)
                .findViewById(R.id.browser_search_prediction_item_txtUrl)).getText().toString());

        type(browser, "127.0.0.1:9/page", true);
        assertNull(loaded(browser));
        HomeBrowserTest.connect(browser);
        assertEquals(PAGE, loaded(browser));
        assertTrue(HomeActivity.sIsVPNEnabled);

        type(browser, "rocket vpn", true);
        // Input with a space is treated as a search: the words go after "#q=" as typed, space
        // included.
        assertEquals("https://www.google.com/#q=rocket vpn", loaded(browser));
    }

    @Test
    public void menuGoesBackForwardRefreshesAndCloses() {
        BrowserActivity browser = browserOnPage();
        WebView webView = (WebView) browser.findViewById(R.id.activity_browser_webView);
        type(browser, PAGE + "/2", true);
        assertEquals(PAGE + "/2", loaded(browser));
        // The WebView's own back/forward list.
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(PAGE + "/2");

        browser.findViewById(R.id.browser_menu_imgBackward).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The page the WebView went back to starts loading.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        browser.findViewById(R.id.browser_menu_imgRefresh).performClick();
        assertEquals(PAGE, loaded(browser));
        browser.findViewById(R.id.browser_menu_imgForward).performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        browser.findViewById(R.id.browser_menu_txtCloseBrowser).performClick();
        assertTrue(browser.isFinishing());
        // Closing from the menu finishes with result code 0, which is RESULT_CANCELED.
        assertEquals(0, shadowOf(browser).getResultCode());
    }

    @Test
    public void menuBookmarksAndOpensAFavoriteAndAVisit() {
        BrowserActivity browser = browserOnPage();
        browser.findViewById(R.id.browser_menu_imgBookmark).performClick();
        assertTrue(DbManager.isFavoriteAlreadyInDb(PAGE));
        WebView webView = (WebView) browser.findViewById(R.id.activity_browser_webView);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page");
        // The title callback is fired here so that the visit is in history before the history
        // screen opens it.
        assertEquals(PAGE, DbManager.getAllHistories().get(0).getUrl());
        // Moving to another page first means that a later load of PAGE can only come from the
        // chosen favorite or visit.
        type(browser, "127.0.0.1:9/other", true);

        // Favorites open with request code 0, and history further down opens with 2.
        FavoriteListActivity favorites = fromMenu(browser, R.id.browser_menu_txtFavorites, 0, FavoriteListActivity.class);
        ((RecyclerView) favorites.findViewById(R.id.activity_browser_list_recycler)).getChildAt(0)
                .findViewById(R.id.browser_favorite_info).performClick();
        answer(browser, favorites);
        assertEquals(PAGE, loaded(browser));

        type(browser, "127.0.0.1:9/other", true);
        BrowserHistoryActivity history = fromMenu(browser, R.id.browser_menu_txtHistory, 2, BrowserHistoryActivity.class);
        ((RecyclerView) history.findViewById(R.id.activity_browser_list_recycler)).getChildAt(0)
                .findViewById(R.id.browser_history_info).performClick();
        answer(browser, history);
        assertEquals(PAGE, loaded(browser));
    }

    @Test
    public void changeLocationReconnectsInTheChosenCountry() {
        BrowserActivity browser = browserOnPage();
        assertEquals("us", VPNManager.getCurrentServer().getCountry());

        HomeCountriesActivity countries = fromMenu(browser, R.id.browser_menu_changeLocation, BrowserActivity.REQUEST_CODE_SELECT_LOCATION, HomeCountriesActivity.class);
        RecyclerView list = (RecyclerView) countries.findViewById(R.id.recycler_locations);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.location_selected).getVisibility());
        // Row 3 is expected to be the "fr" server, as the later country check shows; clicking it
        // moves the selection mark off row 0.
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.location_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.location_selected).getVisibility());
        answer(browser, countries);

        // Disconnected from "us", the browser connects again, in "fr", and reloads the page.
        HomeBrowserTest.connect(browser);
        assertEquals("fr", VPNManager.getCurrentServer().getCountry());
        assertTrue(HomeActivity.sIsVPNEnabled);
        assertEquals(PAGE, loaded(browser));
    }

    @Test
    public void offlineItWarnsConnectsNothingAndBackCloses() {
        HomeActivity home = AppHost.startHome(null);
        // The network goes away only after home has loaded, so it is the browser that meets the
        // offline state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BrowserActivity browser = HomeBrowserTest.openBrowser(home);
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        type(browser, "127.0.0.1:9/page", false);
        ((RecyclerView) browser.findViewById(R.id.activity_browser_recyclerViewPrediction)).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Clicking a prediction while offline shows the same toast and starts no activity.
        assertNull(shadowOf(browser).getNextStartedActivity());

        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void bookmarkToggledTwiceLeavesNoFavorite() {
        // Built straight from BrowserActivity.getIntent with CONNECTED, so the page is usable
        // without going through the connection flow.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, AFConnectionService.VPNConnectionState.CONNECTED, "127.0.0.1:9/page")).setup().get();
        activity.findViewById(R.id.browser_menu_imgBookmark).performClick();
        assertTrue(DbManager.isFavoriteAlreadyInDb("127.0.0.1:9/page"));
        activity.findViewById(R.id.browser_menu_imgBookmark).performClick();
        assertFalse(DbManager.isFavoriteAlreadyInDb("127.0.0.1:9/page"));
        // The second click removes the favorite rather than adding a duplicate.
        assertEquals(0, DbManager.getAllFavorites().size());
    }

    @Test
    public void the101stVisitDropsTheOldest() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, AFConnectionService.VPNConnectionState.CONNECTED, "127.0.0.1:9/0")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.activity_browser_webView);
        // There are 101 titled visits, /0 to /100. History holds at most 100, so /0 is dropped and
        // /1 becomes the oldest.
        for (int i = 0; i <= 100; i++) {
            webView.loadUrl("http://127.0.0.1:9/" + i);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page " + i);
        }

        assertEquals(100, DbManager.getNumOfHistories());
        assertEquals("http://127.0.0.1:9/1", DbManager.getOldestHistory().getUrl());
    }
}
