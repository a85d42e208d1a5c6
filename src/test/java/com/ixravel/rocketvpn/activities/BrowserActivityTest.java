package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.bradaza.caketube.AFConnectionService;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.device();
    }

    @Test
    public void connectedUrlLoadsAndBookmarkTogglesTwiceLeavesNoFavorite() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, AFConnectionService.VPNConnectionState.CONNECTED, "example.com")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.activity_browser_webView);
        assertEquals("http://example.com", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.browser_menu_imgBookmark).performClick();
        assertTrue(DbManager.isFavoriteAlreadyInDb("example.com"));
        activity.findViewById(R.id.browser_menu_imgBookmark).performClick();
        assertFalse(DbManager.isFavoriteAlreadyInDb("example.com"));
        assertEquals(0, DbManager.getAllFavorites().size());
    }

    @Test
    public void the101stVisitDropsTheOldest() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, AFConnectionService.VPNConnectionState.CONNECTED, "example.com/0")).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.activity_browser_webView);
        for (int i = 0; i <= 100; i++) {
            webView.loadUrl("http://example.com/" + i);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page " + i);
        }

        assertEquals(100, DbManager.getNumOfHistories());
        assertEquals("http://example.com/1", DbManager.getOldestHistory().getUrl());
    }

    @Test
    public void enterWhileDisconnectedLoadsOnceConnectionAnswers200() {
        // Home has stored the user's bandwidth; with none left connect() opens the store instead.
        UserManager.setTotalBandwidth(500f);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.getIntent(app, AFConnectionService.VPNConnectionState.NOT_CONNECTED)).setup().get();
        EditText addressBar = (EditText) activity.findViewById(R.id.activity_browser_editTxtAddressBar);
        addressBar.setText("example.org");
        addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult connection = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectionActivity.class.getName(), connection.intent.getComponent().getClassName());
        assertEquals(10, connection.requestCode);
        WebView webView = (WebView) activity.findViewById(R.id.activity_browser_webView);
        shadowOf(activity).receiveResult(connection.intent, 200, new Intent());
        assertEquals("http://example.org", shadowOf(webView).getLastLoadedUrl());
    }
}
