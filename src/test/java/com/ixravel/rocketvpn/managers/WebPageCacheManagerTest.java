/*
 * Tests web page caching against a loopback HttpServer that serves a fixed page. cacheWebPage sets
 * the static status to CACHING_STARTED and starts WebPageCachingIntentService. The test runs that
 * service by hand, so it controls when caching finishes. Afterwards it expects CACHING_DONE, the
 * URL in the static files map, and no local receiver still registered for the cached broadcast.
 * WebStoreActivity must then load the URL and answer requests for it with the cached page. The
 * second test opens the store while caching is still running and checks that the page appears only
 * once the service has finished.
 */
package com.ixravel.rocketvpn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.WebStoreActivity;
import com.ixravel.rocketvpn.service.WebPageCachingIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebPageCacheManagerTest {

    private static final String PAGE = "<html><body>store</body></html>";

    private HttpServer pageServer;

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        // The store page, served on loopback in place of the store's host.
        pageServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path under /products/ gets the same page; the query string does not affect the
        // match.
        pageServer.createContext("/products/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pageServer.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        pageServer.stop(0);
    }

    @Test
    public void cachedPageIsSavedAndServedToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // This exact string is the key expected in the files map and the URL the store is expected
        // to load.
        String url = "http://127.0.0.1:" + pageServer.getAddress().getPort() + "/products/?language=en";

        new WebPageCacheManager(app, url).cacheWebPage();
        // The status is read right after the call, while the service has only been started and has
        // not yet run.
        assertEquals(WebPageCacheManager.CACHING_STARTED, WebPageCacheManager.getCachingStatus());

        // The service the manager started runs as Android would run it.
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so caching is complete when it
        // returns.
        Robolectric.buildIntentService(WebPageCachingIntentService.class, started).create().handleIntent();
        // Idling the main looper delivers what the service posted there, including local
        // broadcasts, before the status is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(WebPageCacheManager.CACHING_DONE, WebPageCacheManager.getCachingStatus());
        assertTrue(WebPageCacheManager.getFilesMap().containsKey(url));
        // The manager's part is done: nothing of it listens for a later caching.
        assertFalse(LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(WebPageCacheManager.BROADCAST_MESSAGE_WEB_PAGE_CACHED)));

        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class,
                WebStoreActivity.getIntent(app, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS)).setup().get();
        WebView webView = (WebView) store.findViewById(R.id.activity_web_store_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // A request for the cached URL is answered from the cache, with the body served earlier.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        // The \A delimiter makes the Scanner return the whole stream as a single token.
        assertEquals(PAGE, new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void cachingThatEndsAfterTheStoresLastCheckStillShowsThePage() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + pageServer.getAddress().getPort() + "/products/?language=en";
        new WebPageCacheManager(app, url).cacheWebPage();
        // The service is only captured here; it runs later, at 9.5 seconds.
        Intent started = shadowOf(app).getNextStartedService();

        // The store, opened while caching runs, checks it each second for ten seconds.
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class,
                WebStoreActivity.getIntent(app, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS)).setup().get();
        WebView webView = (WebView) store.findViewById(R.id.activity_web_store_webview);
        // Still within the store's ten-second window, and caching has not finished, so nothing may
        // be loaded yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Caching finishes only now, late in the store's waiting period.
        Robolectric.buildIntentService(WebPageCachingIntentService.class, started).create().handleIntent();
        // One more second of main-looper time lets the store react to the finished caching; the
        // page must then be loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
