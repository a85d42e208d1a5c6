/*
 * Runs a store screen whose page is a web app in a WebView, and ties that page to Google login,
 * account creation and in-app billing. The page's script calls back through WebAppInterface to
 * pick a product, slide the subscribe buttons in or out, open login or start billing. Each
 * purchase path ends in subscribe or onActivityResult, then purchaseProduct: it either opens a
 * billing flow or replays an owned subscription into onPurchaseComplete. onPurchaseComplete
 * verifies the order with the server, fetches the user and opens PurchaseConfirmationActivity.
 * Most steps share the fields selectedProductId, email, password, accountCategory, existingUser,
 * transactionDetails and progressDialog, so onProductSelected must run before the login and
 * account paths do anything.
 */
package com.ixravel.rocketvpn.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appstarter.utils.WebUtils;
import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.BillingProduct;
import com.ixravel.rocketvpn.entities.CacheEntry;
import com.ixravel.rocketvpn.entities.CachedWebViewClient;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.entities.WebAppInterface;
import com.ixravel.rocketvpn.entities.WebStoreProduct;
import com.ixravel.rocketvpn.entities.WebStoreQueryParams;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.BillingManager;
import com.ixravel.rocketvpn.managers.PermissionManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.WebPageCacheManager;
import com.ixravel.rocketvpn.parsers.JSONBillingParser;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the base class's googleLogin in onStart, so Google sign-in results come back
 * through logIn, and billing results come back through onPurchaseComplete.
 */
public class WebStoreActivity extends GoogleLoginAndBillingBaseActivity implements GoogleLoginAndBillingBaseActivity.GoogleLogin, WebAppInterface.WebViewCallbacks {

    private final static String TAG = WebStoreActivity.class.getSimpleName();

    /**
     * Key under which getIntent stores the view configuration; onCreate reads the same key as a
     * string literal, so the two must stay equal.
     */
    public static final String EXTRA_VIEW_CONFIG = "view_config";

    /**
     * Request code for CreateAccountActivity; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int CREATE_ACCOUNT_REQUEST_CODE = 11;

    public static final String ACCOUNT_EMAIL = "";

    /**
     * Value of accountCategory that makes a verified purchase tag the fetched user with the
     * "google" account category.
     */
    public static final String ACCOUNT_GOOGLE = "google";

    /**
     * Source-only marker for the int parameter of getIntent, meant to take one of the VIEW_CONFIG
     * constants; it is dropped at compile time and checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewConfig {
    }

    /**
     * Default for viewConfig, kept when the starting intent carries no view configuration extra.
     */
    public static final int VIEW_CONFIG_SERVER_PRODUCTS  = 0;

    public static final int VIEW_CONFIG_UNLOCK_COUNTRIES = 1;

    public static String PRODUCTS_URL = "https://javelin.rocketvpnapp.com/products/";

    /**
     * Assigned only in loadWebPage, which may run up to ten seconds after onCreate while caching
     * is still running.
     */
    WebView webView;

    private Animation buttonsOutAnimation;
    private Animation buttonsInAnimation;

    /**
     * Shown and hidden only at the end of the in and out animations, never directly from a
     * callback.
     */
    View subscribeButtonsContainer;

    /**
     * Set by the page through onProductSelected; while it is null, the email button, logIn,
     * checkGoogleAccount and googleAccountLogin all do nothing.
     */
    String selectedProductId;

    /**
     * Shared by the login chain and verification: logIn creates it once and reuses it,
     * onPurchaseComplete replaces it, and whichever async step ends a chain dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Buyer credentials held from subscribe or onActivityResult until the purchase callback;
     * onPurchaseComplete does nothing beyond storing the transaction if either is null.
     */
    String email;
    String password;

    /**
     * Either the details of an owned subscription found by subscribe, or those of the latest
     * purchase callback; purchaseProduct uses null here to decide whether to open billing.
     */
    TransactionDetails transactionDetails;

    /**
     * True only between the end of the in animation and the end of the out animation; it decides
     * what a back press does.
     */
    boolean buttonsVisible = false;

    private int viewConfig = VIEW_CONFIG_SERVER_PRODUCTS;

    /**
     * Chooses the three-argument user lookup after verification (only for existing users) and
     * picks "google" or "email" as the confirmed user's category.
     */
    String accountCategory = ACCOUNT_EMAIL;

    /**
     * After a verified purchase, true looks the user up by category and false by username and
     * password; it is also passed on to PurchaseConfirmationActivity.
     */
    boolean existingUser = false;

    int retryCount = 0;

    /**
     * Created only when caching is still in progress at onCreate; onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Refreshed in onStart and by networkReceiver; onLoginClicked and onBilling refuse to proceed
     * and show a toast while it is false.
     */
    private boolean networkConnected;

    /**
     * Registered in onStart and unregistered in onStop, so the flag tracks connectivity only while
     * the activity is started.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkConnected = WebUtils.isNetworkConnected();
        }
    };

    /**
     * Starts empty and is replaced with WebPageCacheManager's map only once caching reports done.
     */
    private HashMap<String, CacheEntry> filesMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_store);

        buttonsOutAnimation = AnimationUtils.loadAnimation(this, R.anim.subscribe_buttons_out);
        buttonsInAnimation = AnimationUtils.loadAnimation(this, R.anim.subscribe_buttons_in);
        subscribeButtonsContainer = findViewById(R.id.activity_web_store_subscribe_buttons_container);

        // Visibility and buttonsVisible change only when the animation ends, so a back press
        // during the slide-in still takes the normal back path.
        buttonsInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subscribeButtonsContainer.setVisibility(View.VISIBLE);
                buttonsVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        buttonsOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                subscribeButtonsContainer.setVisibility(View.INVISIBLE);
                buttonsVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        Button button = (Button)findViewById(R.id.activity_web_store_google_plus_login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                googleLoginButtonClicked();
            }
        });

        // With no product picked, the click is ignored; otherwise CreateAccountActivity returns
        // the new credentials to onActivityResult, which then buys the product.
        button = (Button)findViewById(R.id.activity_web_store_email_login_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_email");
                if (selectedProductId != null) {
                    Intent createAccountIntent = new Intent(WebStoreActivity.this, CreateAccountActivity.class);
                    createAccountIntent.putExtra("productId", selectedProductId);
                    startActivityForResult(createAccountIntent, CREATE_ACCOUNT_REQUEST_CODE);
                }
            }
        });

        // Assumes the theme provides an action bar; the up arrow it enables is handled in
        // onOptionsItemSelected.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("view_config")) {
                    viewConfig = extras.getInt("view_config");
                }
            }

            // The caching status decides when the page loads: immediately when caching is done or
            // not started, after the timer when it is still running.
            int cachingStatus = WebPageCacheManager.getCachingStatus();

            // Update the files map based on caching status (2 = done, 1 = started, 0 = not started)
            if (cachingStatus == WebPageCacheManager.CACHING_DONE) {
                Log.d(TAG, "onCreate() - Caching status: CACHING DONE");
                filesMap = WebPageCacheManager.getFilesMap();
                Log.d(TAG, "onCreate() - Hash Map content: " + filesMap);
            } else if (cachingStatus == WebPageCacheManager.CACHING_STARTED) {
                Log.d(TAG, "onCreate() - Caching status: CACHING STARTED");

                // Polls about once a second for up to 10000 ms. For example, if caching finishes
                // 3.5 seconds in, the next tick sees it as done, takes the map and loads the page;
                // if it never finishes, onFinish loads the page anyway.
                countDownTimer =  new CountDownTimer(10000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d(TAG, "updateFilesMap()");
                        if (WebPageCacheManager.getCachingStatus() == WebPageCacheManager.CACHING_DONE) {
                            filesMap = WebPageCacheManager.getFilesMap();
                            // Cancelling stops further ticks, so loadWebPage runs only once from
                            // this timer.
                            countDownTimer.cancel();
                            Log.d(TAG, "updateFilesMap() - Timer canceled, files map updated: " + filesMap);

                            loadWebPage();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // No tick loaded the page (a tick that loads cancels the timer), so it
                        // loads now, with the files map if caching has just finished.
                        if (WebPageCacheManager.getCachingStatus() == WebPageCacheManager.CACHING_DONE) {
                            filesMap = WebPageCacheManager.getFilesMap();
                        }
                        loadWebPage();
                    }
                }.start();

                // Returns early so that the page is loaded by the timer alone, not a second time
                // by the call below.
                return;
            } else if (cachingStatus == WebPageCacheManager.CACHING_NOT_STARTED) {
                Log.d(TAG, "onCreate() - Caching status: CACHING NOT STARTED");
            }

        }

        // Also reached when the activity has no intent, which skips both the extras and the cache
        // checks.
        loadWebPage();
    }

    /**
     * Configures the WebView from scratch and loads the store page; it runs once per activity,
     * either from onCreate or from the caching timer.
     */
    private void loadWebPage() {
        webView = (WebView) findViewById(R.id.activity_web_store_webview);
        webView.setBackgroundColor(WebPageCacheManager.getWebPageBackgroundColorFromRemote());
        // Exposes WebAppInterface to page script under the name "Android" before the page loads;
        // the page's calls to it arrive at the WebViewCallbacks methods of this activity.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setWebChromeClient(new WebChromeClient());
        // Clearing the WebView's cache and history makes it fetch the page anew rather than reuse
        // what it loaded earlier.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings ws = webView.getSettings();
        // Script must run both for the page to reach the "Android" interface and for the
        // javascript: URL sent in onBackPressed.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // Uses a client built over the app's files directory in place of the default WebView
        // client.
        final CachedWebViewClient cachedWebViewClient = new CachedWebViewClient(getFilesDir());
        webView.setWebViewClient(cachedWebViewClient);

        Log.d(TAG, "loadWebPage() - Url: " + WebPageCacheManager.getWebPageUrl());
        webView.loadUrl(WebPageCacheManager.getWebPageUrl());
    }

    /**
     * Builds the intent that starts this store with a view configuration, which onCreate copies
     * into viewConfig.
     */
    public static Intent getIntent(Context context, @ViewConfig int viewConfig) {
        Intent intent = new Intent(context, WebStoreActivity.class);
        intent.putExtra(EXTRA_VIEW_CONFIG, viewConfig);
        return intent;
    }

    /**
     * JavaScript interface calls do not arrive on the UI thread, so the animation is posted there;
     * the page supplies the duration so the buttons slide in while the web content collapses.
     */
    @Override
    public void onStartWebViewCollapseAnimation(final long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonsInAnimation.setDuration(duration);
                subscribeButtonsContainer.startAnimation(buttonsInAnimation);
            }
        });
    }

    /**
     * Mirror of the collapse callback: the buttons slide out over the page-supplied duration while
     * the web content expands.
     */
    @Override
    public void onStartWebViewExpandAnimation(final long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonsOutAnimation.setDuration(duration);
                subscribeButtonsContainer.startAnimation(buttonsOutAnimation);
            }
        });
    }

    @Override
    public void onProductSelected(String productId) {
        selectedProductId = productId;
        AnalyticsUtils.sendEvent("webstore", "click", "subscribe_" + selectedProductId);
    }

    /**
     * Needs a connection and a true result from requestPermission with code 103; then it leaves
     * the store for LoginActivity and closes it.
     */
    @Override
    public void onLoginClicked() {
        if (!networkConnected) {
            showNoInternetToast();
        } else if (PermissionManager.requestPermission(this, 103)) {
            AnalyticsUtils.sendEvent("webstore", "click", "log_in");
            Crashlytics.setString("last_UI_action", "log_in");

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Buys the selected product for the user who is already logged in, passing true so the
     * purchase is treated as an existing user's.
     */
    @Override
    public void onBilling() {
        if (!networkConnected) {
            showNoInternetToast();
        } else {
            subscribe(UserManager.getInstance().getLoggedUser().getUsername(), UserManager.getInstance().getLoggedUser().getPassword(), selectedProductId, true);
        }
    }

    /**
     * Builds the parameters the web store is queried with from the billing products and their
     * cached prices. Each product's amount is its price, or 0 when it has none, and base_amount is
     * the price of the product at position 0 (the last one if several share it, 0 if none does).
     * For example, products A at position 0 priced 4.99 and B priced 29.99 with period value 12
     * give base "4.99" and B with amount "29.99", duration "12"; a product with no price gets
     * "0.0".
     */
    public static WebStoreQueryParams buildWebStoreQueryParams(int source) {

        WebStoreQueryParams result = new WebStoreQueryParams();

        result.setSource(Integer.toString(source));
        result.setLanguage(Locale.getDefault().getLanguage());
        result.setCurrency(BillingManager.mCurrency);

        HashMap<String, Double> prices = BillingManager.mPricesNumber;

        List<BillingProduct> products = BillingManager.restoreProducts();

        WebStoreProduct[] webStoreProducts = new WebStoreProduct[products.size()];
        double baseFareAmount = 0;

        for (int i = 0; i < products.size(); i++) {
            BillingProduct billingProduct = products.get(i);
            // containsKey is checked first because unboxing a missing price from the map would
            // throw.
            double amount = prices.containsKey(billingProduct.getSku()) ? prices.get(billingProduct.getSku()) : 0;
            if (billingProduct.getPosition() == 0) {
                baseFareAmount = amount;
            }
            webStoreProducts[i] = new WebStoreProduct();
            webStoreProducts[i].setAmount(Double.toString(amount));
            webStoreProducts[i].setDuration(Integer.toString(billingProduct.getPeriod().getValue()));
            webStoreProducts[i].setProduct_id(billingProduct.getSku());
        }

        result.setBase_amount(Double.toString(baseFareAmount));
        result.setProducts(webStoreProducts);

        return result;
    }

    @Override
    public void onBackPressed() {
        // While the buttons are shown, back slides them out and calls the page's own back handler
        // instead of leaving the activity.
        if (buttonsVisible) {
            subscribeButtonsContainer.startAnimation(buttonsOutAnimation);
            webView.loadUrl("javascript:BackButtonFromAndroidAction()");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Makes this activity the receiver of the base class's Google login results, which arrive
        // in logIn.
        googleLogin = this;

        // Checked once here because the receiver registered below updates the flag only when a
        // later connectivity broadcast arrives.
        networkConnected = WebUtils.isNetworkConnected();
        if (!networkConnected) {
            showNoInternetToast();
        }

        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A store left while caching runs stops waiting for it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void showNoInternetToast() {
        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * The up arrow clears buttonsVisible before calling onBackPressed, so it always takes the
     * normal back path, even while the buttons are shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                result = true;
                buttonsVisible = false;
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Starts the Google login chain. First it checks whether the credentials already belong to a
     * premium user; if so, it confirms with category "google_plus" and closes the store. A null or
     * non-premium result, including a lookup that throws, moves on to checkGoogleAccount with
     * googleEmail as the username.
     */
    @Override
    public void logIn(final String username, final String password, final String googleEmail) {
        if (selectedProductId != null) {

            new AsyncTask<Void, Void, RocketVPNUser>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    // The dialog is created once and reused on later logins, and it stays shown
                    // until a later step in the chain dismisses it.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(WebStoreActivity.this);
                        progressDialog.setMessage(getString(R.string.checking));
                    }
                    progressDialog.show();
                }

                @Override
                protected RocketVPNUser doInBackground(Void... params) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser result) {
                    if (result != null && result.isPremium()) {
                        progressDialog.dismiss();
                        result.setUsername(username);
                        result.setPassword(password);
                        result.setAccountCategory("google_plus");
                        Intent confirmationIntent = PurchaseConfirmationActivity.getIntent(WebStoreActivity.this, true, result, null);
                        startActivity(confirmationIntent);
                        finish();
                    } else {
                        checkGoogleAccount(googleEmail, password);
                    }
                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser rUser = null;
                    try {
                        rUser = UserManager.getUser(username, password);
                    } catch (RocketVPNException e) {
                        Log.d(TAG, e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                    }
                    return rUser;
                }
            }.execute();
        }
    }

    /**
     * Second step of the chain: a user found with these credentials goes on to the Google-category
     * lookup; otherwise the dialog is dismissed and the product is bought as a new Google account.
     * It expects progressDialog to have been created by logIn.
     */
    public void checkGoogleAccount(final String username, final String password) {
        if (selectedProductId != null) {

            new AsyncTask<Void, Void, RocketVPNUser>() {

                @Override
                protected RocketVPNUser doInBackground(Void... params) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser result) {
                    if (result != null) {
                        googleAccountLogin(username, password);
                    } else {
                        progressDialog.dismiss();
                        subscribe(username, password, selectedProductId, false);
                    }
                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser rUser = null;
                    try {
                        rUser = UserManager.getUser(username, password);
                    } catch (RocketVPNException e) {
                        Log.d(TAG, e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                    }
                    return rUser;
                }
            }.execute();
        }
    }

    /**
     * Last step of the chain: it looks the user up under the "google" category. A premium user
     * goes to confirmation, a non-premium user goes to subscribe, and a failed lookup shows an
     * error dialog and leaves the store open.
     */
    public void googleAccountLogin(final String username, final String password) {
        if (selectedProductId != null) {

            new AsyncTask<Void, Void, RocketVPNUser>() {

                @Override
                protected RocketVPNUser doInBackground(Void... params) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser result) {
                    progressDialog.dismiss();
                    if (result != null) {
                        if (result.isPremium()) {
                            result.setUsername(username);
                            result.setPassword(password);
                            result.setAccountCategory("google");
                            Intent confirmationIntent = PurchaseConfirmationActivity.getIntent(WebStoreActivity.this, true, result, null);
                            startActivity(confirmationIntent);
                            // The subscribe branch keeps the store open for the purchase, which
                            // closes it once verified; the error branch shows a dialog instead.
                            finish();
                        } else {
                            subscribe(username, password, selectedProductId, false);
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebStoreActivity.this);

                        builder.setTitle(getString(R.string.google_account_error_title))
                                .setMessage(getString(R.string.google_account_error_info))
                                .setNegativeButton(getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser rUser = null;

                    try {
                        // Times the lookup and reports it to analytics as a loading timing; a
                        // throwing lookup sends no timing.
                        long startTime = System.currentTimeMillis();
                        rUser = UserManager.getUser(username, password, "google");
                        long userGetTimer = System.currentTimeMillis() - startTime;
                        AnalyticsUtils.sendTiming("loading", userGetTimer, "user", "login");
                    } catch (RocketVPNException e) {
                        Log.d(TAG, e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                    }
                    return rUser;
                }
            }.execute();
        }
    }

    /**
     * Records who is buying and how the account should be tagged, then looks for an owned
     * subscription to the same product. For example, if the owned list contains productId, its
     * transaction details are kept and purchaseProduct replays them without a new charge;
     * otherwise transactionDetails stays null and a billing flow opens.
     */
    public void subscribe(String email, String password, String productId, boolean isExistingUser) {

        existingUser = isExistingUser;

        this.email = email;
        this.password = password;
        // The logged-in buyer (onBilling) is looked up after the purchase as a plain account;
        // the Google flows mark the account google.
        accountCategory = isExistingUser ? ACCOUNT_EMAIL : ACCOUNT_GOOGLE;
        // A transaction kept from an earlier purchase attempt is not this product's.
        transactionDetails = null;

        // Both owned-purchase loads run, in this order, before mSubscriptionsOwned is read below.
        BillingManager.loadOwnedPurchasesFromGoogle(mBillingProcessor);
        BillingManager.loadOwned(mBillingProcessor);

        if (BillingManager.mSubscriptionsOwned != null && BillingManager.mSubscriptionsOwned.size() > 0) {

            for (String owned : BillingManager.mSubscriptionsOwned) {
                // A null productId never matches, which leaves transactionDetails null.
                if (productId != null && productId.equals(owned)) {
                    transactionDetails = BillingManager.getTransactionDetails(mBillingProcessor, owned);
                    break;
                }
            }
        }

        purchaseProduct(productId);
    }

    /**
     * Verifies a purchase or replayed subscription with the server, off the UI thread, using the
     * stored credentials. A valid result consumes one-time products, looks up the user again,
     * closes the store and opens confirmation; any other result shows a toast and leaves the store
     * open.
     */
    @Override
    public void onPurchaseComplete(final TransactionDetails details, final boolean restored) {
        transactionDetails = details;

        if (email == null || password == null) {
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        progressDialog.setMessage(getString(R.string.verifying_));

        new AsyncTask<Void, Void, JSONBillingParser.VerifyPurchaseResult>() {

            @Override
            protected JSONBillingParser.VerifyPurchaseResult doInBackground(Void... params) {

                return verify();
            }

            private JSONBillingParser.VerifyPurchaseResult verify() {

                JSONBillingParser.VerifyPurchaseResult verificationResult = JSONBillingParser.VerifyPurchaseResult.ERROR;
                try {
                    // Stays ERROR when verification throws, so a failed request shows the generic
                    // error toast.
                    verificationResult = BillingManager.verifyPurchase(email, password, details.orderId, details.productId, details.purchaseToken);
                } catch (RocketVPNException e) {
                    e.printStackTrace();
                }

                return verificationResult;
            }

            @Override
            protected void onPostExecute(JSONBillingParser.VerifyPurchaseResult result) {
                // Only new purchases are sent as e-commerce data; a replay from purchaseProduct
                // arrives with restored true and is not reported again.
                if (!restored) {
                    SkuDetails skuDetails = BillingManager.getSkuDetails(mBillingProcessor, details.productId);
                    if (skuDetails != null) {
                        AnalyticsUtils.sendEcommerceData(details.orderId, skuDetails.title, details.productId, "subs", skuDetails.priceValue, 1, skuDetails.currency);
                    }
                }
                switch (result) {
                    case VALID:
                        // A one-time product is consumed once verified so that it can be bought
                        // again; subscriptions are left as they are.
                        if (BillingManager.getProductType(details.productId).equals("inapp")) {
                            BillingManager.consumeProducts(mBillingProcessor, details.productId);
                        }

                        new AsyncTask<Void, Void, RocketVPNUser>() {

                            @Override
                            protected RocketVPNUser doInBackground(Void... params) {
                                return fetchUser();
                            }

                            @Override
                            protected void onPostExecute(RocketVPNUser result) {
                                progressDialog.dismiss();
                                if (result != null) {
                                    // Closes the store before starting confirmation; if the user
                                    // lookup fails, the dialog closes and the store stays open
                                    // with no message.
                                    WebStoreActivity.this.finish();
                                    result.setUsername(email);
                                    result.setPassword(password);

                                    result.setPremium(true);
                                    if (ACCOUNT_GOOGLE.equals(accountCategory)) {
                                        result.setAccountCategory("google");
                                    } else {
                                        result.setAccountCategory("email");
                                    }
                                    // A product id containing "subs" is confirmed as a
                                    // "subscription"; any other id as "otp".
                                    Intent confirmationIntent = PurchaseConfirmationActivity.getIntent(WebStoreActivity.this, existingUser, result, transactionDetails.productId.contains("subs") ? "subscription" : "otp");
                                    startActivity(confirmationIntent);
                                }
                            }

                            private RocketVPNUser fetchUser() {
                                RocketVPNUser rUser = null;
                                try {
                                    rUser = existingUser ? UserManager.getUser(email, password, accountCategory) : UserManager.getUser(email, password);
                                } catch (RocketVPNException e) {
                                    e.printStackTrace();
                                }
                                return rUser;
                            }
                        }.execute();

                        break;
                    case ERROR:
                        progressDialog.dismiss();
                        Toast.makeText(WebStoreActivity.this, WebStoreActivity.this.getString(R.string.purchase_verification_result_error), Toast.LENGTH_LONG).show();
                        break;

                    // The server reports that this receipt already belongs to a different account,
                    // which gets its own message.
                    case ASSOCIATED_WITH_ANOTHER_USER:
                        progressDialog.dismiss();
                        Toast.makeText(WebStoreActivity.this, WebStoreActivity.this.getString(R.string.purchase_verification_result_receipt_error), Toast.LENGTH_LONG).show();
                        break;

                    // Any other verification result shows the same message as ERROR.
                    default:
                        progressDialog.dismiss();
                        Toast.makeText(WebStoreActivity.this, WebStoreActivity.this.getString(R.string.purchase_verification_result_error), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }.execute();
    }

    /**
     * One-time products always open a billing flow. A subscription opens one only when no owned
     * transaction was found; otherwise the owned transaction goes to onPurchaseComplete as
     * restored.
     */
    private void purchaseProduct(String productId) {
        if (BillingManager.getProductType(productId).equals("inapp") || transactionDetails == null) {
            buyPremium(productId);
        } else {
            onPurchaseComplete(transactionDetails, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK from account creation are ignored, so the store stays as it
        // was.
        if (requestCode == CREATE_ACCOUNT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {

                // Takes the credentials and product from CreateAccountActivity's result. Unlike
                // subscribe, this does not search owned subscriptions, so purchaseProduct works
                // with whatever transactionDetails is already held.
                email = data.getExtras().getString("email");
                password = data.getExtras().getString("password");
                String productId = data.getExtras().getString("productId");
                existingUser = data.getExtras().getBoolean("isExistingUser");
                accountCategory = "";
                purchaseProduct(productId);
            }
        }
    }
}
