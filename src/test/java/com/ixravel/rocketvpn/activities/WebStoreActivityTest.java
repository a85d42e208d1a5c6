/*
 * Exercises WebStoreActivity against a local BackendServer: the page it loads, the JavaScript
 * bridge registered as Android that the page calls, the email and Google sign-in buttons, and the
 * billing callbacks. Each purchase attempt here is expected to end in the billing unavailable
 * toast. A purchase fed in by hand is refused by the server, which leaves the user free. Tests
 * call the bridge directly, once from a separate thread, then drain the main looper so posted work
 * runs; the Google account set by one test is cleared after each.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.WebAppInterface;
import com.ixravel.rocketvpn.managers.BillingManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.WebPageCacheManager;
import com.ixravel.rocketvpn.utils.Security;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebStoreActivityTest {

    /**
     * Product id used as the selected product and as the text the page URL must contain.
     */
    private static final String MONTH = "rocketvpn.subs.month";

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        BackendServer.start();
        // AsyncTask work runs inline on the calling thread, so server calls finish during a looper
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserManager.clearUserData();
    }

    @After
    public void tearDown() {
        // Cleared so a Google account set by one test does not leave the next test signed in.
        GoogleSignInApi.setSignedInAccount(null);
        BackendServer.stop();
    }

    /**
     * Builds the store for the server products view and drains the main looper, so its start-up
     * posts, including the page load, run before the caller checks anything.
     */
    private static WebStoreActivity openStore() {
        WebStoreActivity store = Robolectric.buildActivity(WebStoreActivity.class,
                WebStoreActivity.getIntent(RuntimeEnvironment.getApplication(), WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /**
     * Returns the object the activity registered on its WebView under the name Android, which is
     * what the page's script calls. The cast fails if some other type is registered there.
     */
    private static WebAppInterface bridge(WebStoreActivity store) {
        WebView webView = (WebView) store.findViewById(R.id.activity_web_store_webview);
        return (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void storeLoadsThePageBuiltFromTheQueryParams() {
        // As the home start-up does: products from the server, then the page URL for the cache.
        BillingManager.getAndStoreProducts();
        // The URL is built from the same query params as the store's, so the check fails if the
        // store loads a different query.
        String url = WebStoreActivity.PRODUCTS_URL + WebStoreActivity.buildWebStoreQueryParams(0).toQueryString();
        // The new cache manager is not kept; only building it for this URL matters, as at
        // start-up.
        new WebPageCacheManager(RuntimeEnvironment.getApplication(), url);

        WebStoreActivity store = openStore();

        WebView webView = (WebView) store.findViewById(R.id.activity_web_store_webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The URL must carry the products parameter and the monthly product the server returned.
        assertTrue(url.contains("products=") && url.contains(MONTH));
    }

    @Test
    public void pageBridgeSelectsAProductAndOpensLogin() {
        WebStoreActivity store = openStore();
        WebAppInterface bridge = bridge(store);
        // With user data cleared the anonymous user is logged, so the bridge reports not logged
        // in.
        assertFalse(bridge.isLoggedIn());

        // The chosen product must travel to CreateAccountActivity as the productId extra.
        bridge.onProductSelected(MONTH);
        store.findViewById(R.id.activity_web_store_email_login_button).performClick();
        ShadowActivity.IntentForResult createAccount = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(CreateAccountActivity.class.getName(), createAccount.intent.getComponent().getClassName());
        assertEquals(MONTH, createAccount.intent.getStringExtra("productId"));
        assertEquals(WebStoreActivity.CREATE_ACCOUNT_REQUEST_CODE, createAccount.requestCode);

        // Login from the page starts LoginActivity and finishes the store.
        bridge.onLoginClicked();
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.isFinishing());
    }

    @Test
    public void subscriptionsAreToldUnpaidAndARefusedVerificationLeavesTheUserFree() throws Exception {
        WebStoreActivity store = openStore();
        bridge(store).onProductSelected(MONTH);
        // The page's subscribe comes on the page bridge's own thread.
        Thread page = new Thread(bridge(store)::onBilling);
        page.start();
        page.join();
        // Idling after the join runs whatever the bridge call posted to the main looper, where the
        // toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().getLoggedUser().isPremium());
        // Reset so the next toast check cannot pass on this toast.
        ShadowToast.reset();

        store.findViewById(R.id.activity_web_store_email_login_button).performClick();
        ShadowActivity.IntentForResult createAccount = shadowOf(store).getNextStartedActivityForResult();
        // Takes the same start off the plain started list, so the null check further down only
        // sees starts made after this point.
        shadowOf(store).getNextStartedActivity();

        // Extras shaped like CreateAccountActivity's result for an existing user, including the
        // product to buy.
        Intent account = new Intent().putExtra("email", "buyer@example.com").putExtra("password", "secret1")
                .putExtra("productId", MONTH).putExtra("isExistingUser", true);
        shadowOf(store).receiveResult(createAccount.intent, Activity.RESULT_OK, account);
        shadowOf(Looper.getMainLooper()).idle();
        // Billing binds no Play service here, so nothing is bought and the user is told.
        assertEquals(store.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());

        // Even a purchase reported by billing is refused by the server's verification.
        TransactionDetails details = new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"order-1\",\"productId\":\"" + MONTH + "\",\"purchaseToken\":\"token-1\",\"purchaseTime\":0}", ""));
        // Called directly, as the billing library's purchase callback would be.
        store.onProductPurchased(MONTH, details);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(store.getString(R.string.purchase_verification_result_error), ShadowToast.getTextOfLatestToast());
        // A refused purchase must start no screen.
        assertNull(shadowOf(store).getNextStartedActivity());
        assertFalse(UserManager.getInstance().getLoggedUser().isPremium());

        // Another product after the refusal is bought anew, not the refused one verified again.
        ShadowToast.reset();
        // A different product must go to billing again and show the unavailable toast, rather than
        // send the refused order for verification again.
        bridge(store).onProductSelected("rocketvpn.subs.year");
        bridge(store).onBilling();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSubscribeOfAKnownFreeAccountKeepsTheStoreOpenForThePurchase() throws Exception {
        // The id 42 and this email are what the sign-in result reports.
        GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount("42", "someone@example.com"));
        // The server account's password is the first eight characters of the MD5 of the Google id,
        // so the sign-in finds an existing free account.
        BackendServer.start().addAccount("someone@example.com", Security.md5("42").substring(0, 8));
        WebStoreActivity store = openStore();
        bridge(store).onProductSelected(MONTH);
        store.findViewById(R.id.activity_web_store_google_plus_login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(store).getNextStartedActivityForResult();

        // The result intent is empty; the signed-in account comes from the Google account set
        // above.
        shadowOf(store).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // The account is free: its purchase starts (billing tells it is unavailable here).
        assertEquals(store.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        // The store stays open for the purchase instead of finishing.
        assertFalse(store.isFinishing());
    }

    @Test
    public void googleSubscribeNotSignedInLeavesTheStoreAsItWas() {
        WebStoreActivity store = openStore();
        bridge(store).onProductSelected(MONTH);
        store.findViewById(R.id.activity_web_store_google_plus_login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(store).getNextStartedActivityForResult();
        // The Google sign-in is started with request code 0, not the create-account code.
        assertEquals(0, signIn.requestCode);
        shadowOf(store).getNextStartedActivity();

        // A cancelled sign-in must start nothing, show no dialog, keep the store open and leave
        // the anonymous user logged.
        shadowOf(store).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(store).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(store.isFinishing());
        assertTrue(UserManager.isAnonUser(UserManager.getInstance().getLoggedUser().getUsername()));
    }
}
