/*
 * Runs an in-app web browser that loads pages only while the VPN reported by AFConnectionService
 * is connected, and otherwise goes through ConnectionActivity first. The launch intent picks the
 * start mode: a "url" extra opens the page view (VIEW_BROWSER), and anything else opens the search
 * view (VIEW_SEARCH) with the keyboard up. The address bar, a prediction row, and the favorites or
 * history screens all set currentUrl. The page then either loads at once or waits for connect(),
 * and the ConnectionActivity result under request code 10 loads the stored currentUrl once
 * connected. VPN state callbacks and the reconnectPending flag restart the connection after a
 * planned disconnect, such as choosing another location. The WebView and chrome clients keep the
 * address bar, refresh button and progress bar in step with page loads, record history and
 * favicons, and handle full-screen page views.
 */
package com.ixravel.rocketvpn.activities;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appstarter.utils.WebUtils;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.adapters.PredictionAdapter;
import com.ixravel.rocketvpn.customviews.WrapContentLinearLayoutManager;
import com.ixravel.rocketvpn.entities.Favorite;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.entities.Prediction;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.utils.BrowserUtils;
import com.ixravel.rocketvpn.utils.Security;
import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.pojo.ServerItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the prediction row callback and both AFConnectionService listener interfaces, so the
 * service built in onCreate reports service binding and VPN state changes straight to this
 * activity.
 */
public class BrowserActivity extends AppCompatActivity implements PredictionAdapter.PredictionListener, AFConnectionService.ServiceConnectionCallbacks, AFConnectionService.VPNConnectionStateListener {

    /**
     * Intent extra key holding the VPNConnectionState the caller saw; onCreate reads it into
     * connectionState before any page is loaded.
     */
    public static final String CONNECTION_STATUS = "connection_status";
    /**
     * Request code for HomeCountriesActivity, distinct from the literal codes 0 (favorites), 2
     * (history) and 10 (ConnectionActivity) that onActivityResult also switches on.
     */
    public static final int REQUEST_CODE_SELECT_LOCATION = 1;

    /**
     * Static, so it is shared by all instances; true between onResume and onPause, and checked by
     * onVPNConnectionStateChanged so an automatic reconnect only starts while this screen is
     * showing.
     */
    public static boolean mIsInForeground = false;

    public static final int VIEW_SEARCH = 1;
    public static final int VIEW_BROWSER = 2;
    /**
     * Static mode flag: VIEW_SEARCH until a page starts loading, when onPageStarted switches it to
     * VIEW_BROWSER. onBackPressed finishes at once in VIEW_SEARCH, and a connected load on a
     * different server proceeds directly only in VIEW_BROWSER.
     */
    public static int mViewConfig = VIEW_SEARCH;


    public static final String URL_SCHEME_HTTP = "http://";
    public static final String URL_SCHEME_HTTPS = "https://";
    /**
     * Callback handed over by onShowCustomView; onHideCustomView returns early while it is null.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Full-screen view supplied by the page; it is non-null while shown, which lets onBackPressed
     * close it before anything else.
     */
    private View customView;
    private Toolbar browserToolbar;
    private RecyclerView predictionList;
    private FrameLayout webViewPlaceholder;
    /***
     * Flag used to determine if the connection should be restarted once the VPN disconnects
     */
    private boolean reconnectPending = false;
    /***
     * Flag set once a connection has been requested from this screen
     */
    boolean connectionRequested = false;

    EditText addressBar;
    LinearLayout menu;
    FrameLayout menuContainer;
    ImageView menuBookmark;
    private ImageButton refreshButton;
    private ImageButton menuButton;
    private AppBarLayout appBarLayout;
    private ImageView menuBackward;
    private ImageView menuForward;
    private TextView menuFlag;
    private ImageView menuRefresh;
    private TextView menuFavorites;
    private TextView menuHistory;
    private TextView menuCloseBrowser;
    private RelativeLayout menuChangeLocation;
    private TextView countryFlagText;
    private ProgressBar progressBar;
    AsyncTask searchTask;
    WebView webView;
    ArrayList<Prediction> predictions;
    PredictionAdapter predictionAdapter;
    LinearLayout predictionContainer;
    /**
     * Kept so onBackPressed can call onHideCustomView on the same client the WebView uses.
     */
    private BrowserChromeClient chromeClient = null;
    AFConnectionService vpnService;
    /**
     * Refreshed in onStart and on each connectivity broadcast; prediction clicks and onBackPressed
     * read it.
     */
    boolean networkConnected;
    /**
     * Set true by onPageStarted and for 500 ms after menu navigation, and false again by
     * onPageFinished or when that delay ends.
     */
    boolean pageLoading = false;
    /**
     * True makes the refresh button reload currentUrl. False, while a page loads or the address
     * bar has focus, turns the same button into a clear action that loads about:blank.
     */
    boolean refreshable = true;
    boolean menuShown = false;
    /**
     * From the is_same_server extra. When false and not yet in VIEW_BROWSER, a connected load
     * disconnects first so that the reconnect can use another server.
     */
    boolean sameServer = true;
    /**
     * Address last typed, picked or reported by onPageStarted. It may lack a scheme, so every load
     * passes it through addHttpScheme.
     */
    String currentUrl;
    /**
     * Seeded from the CONNECTION_STATUS extra, then updated by onVPNConnectionStateChanged and by
     * the ConnectionActivity result. A null value compares unequal to CONNECTED, so loads then go
     * through connect().
     */
    AFConnectionService.VPNConnectionState connectionState;
    private TextWatcher addressTextWatcher;
    /**
     * Registered in onStart and unregistered in onStop, so networkConnected only tracks
     * connectivity while the activity is started.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkConnected = WebUtils.isNetworkConnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Holds the activity enter transition; the CountDownTimer at the end of onCreate releases
        // it 700 ms later.
        ActivityCompat.postponeEnterTransition(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Both databases are set up before any menu action or client callback reads favorites or
        // history.
        DbManager.initDbHistory(BrowserActivity.this);
        DbManager.initDbFavorite(BrowserActivity.this);

        browserToolbar = (Toolbar) findViewById(R.id.browser_toolbar);
        setSupportActionBar(browserToolbar);
        // The custom toolbar content is inflated without a parent and appended to the support
        // toolbar.
        View headerView = getLayoutInflater().inflate(
                R.layout.browser_toolbar, null);
        browserToolbar.addView(headerView);
        appBarLayout = (AppBarLayout) findViewById(R.id.activity_browser_AppBarLayout);

        // Service wrapper that reports back through both listener interfaces; its onStart and
        // onStop are driven from this activity's onStart and onStop.
        vpnService = AFConnectionService.newBuilder(this)
                .addConnectionCallbacksListener(this)
                .addVPNConnectionStateListener(this)
                .setName(getString(R.string.app_name)).build();

        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Browser");

        webView = (WebView) findViewById(R.id.activity_browser_webView);
        webViewPlaceholder = (FrameLayout) findViewById(R.id.activity_browser_webView_placeholder);
        addressBar = (EditText) findViewById(R.id.activity_browser_editTxtAddressBar);
        predictionContainer = (LinearLayout) findViewById(R.id.activity_browser_prediction_and_favorite);
        predictionList = (RecyclerView) findViewById(R.id.activity_browser_recyclerViewPrediction);
        progressBar = (ProgressBar) findViewById(R.id.activity_browser_progressBar);
        // onProgressChanged delivers values from 0 to 100, matching this maximum.
        progressBar.setMax(100);
        refreshButton = (ImageButton) findViewById(R.id.activity_browser_addressbar_imgBtnRefresh);
        menuButton = (ImageButton) findViewById(R.id.activity_browser_addressbar_imgBtnMenu);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        predictionList.setLayoutManager(mLayoutManager);
        // The adapter holds this same list, so predictions is cleared and refilled in place,
        // followed by notifyDataSetChanged, and is never replaced.
        predictions = new ArrayList<>();
        predictionAdapter = new PredictionAdapter(this, predictions);
        predictionList.setAdapter(predictionAdapter);
        countryFlagText = (TextView) findViewById(R.id.activity_browser_addressbar_imgCountryFlag);


        setWebClients(webView);
        configureWebSettings(webView);

        // Shows the current server's flag when VPNManager.sFlags has a drawable for its country;
        // otherwise a placeholder background carries the country text.
        ServerItem serverItem = VPNManager.getCurrentServer();
        if (serverItem != null) {
            Integer resId = VPNManager.sFlags.get(serverItem.getCountry());

            AnalyticsUtils.sendEvent("rocket_browser","connect",serverItem.getCountry());
            if(resId != null) {
                countryFlagText.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(resId));
                countryFlagText.setText("");
            } else {
                countryFlagText.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
                countryFlagText.setText(serverItem.getCountry());
            }
        }

        // Touches on the page or the prediction area close the menu, but return false so the touch
        // still reaches that view.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideMenu();

                return false;
            }
        });

        predictionContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMenu();

                return false;
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check stops a second tap from restarting the fade-in while the menu is open
                // or still fading out, since the container only becomes GONE when the hide
                // animation ends.
                if (menuContainer.getVisibility() == View.GONE) {
                    showMenu();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches share one button, whose icon onPageStarted, onPageFinished and the
                // focus listener swap together with refreshable.
                if (refreshable) {
                    webView.loadUrl(addHttpScheme(currentUrl));
                    showWebView();
                } else {
                    webView.loadUrl("about:blank");
                    hideKeyboard();
                }
            }
        });
        addressBar.setOnFocusChangeListener(new AddressBarFocusListener());


        addressTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text after trimming starts a lookup; clearing the bar empties the
                // list and hides the prediction area. For example, "  " trims to "" and hides it,
                // while "news" calls searchPredictions("news").
                String key = s.toString();
                key = key.trim();

                if (key.length() == 0) {
                    predictions.clear();
                    predictionAdapter.notifyDataSetChanged();
                    predictionContainer.setVisibility(View.GONE);
                } else {
                    searchPredictions(key);
                }
            }
        };
        addressBar.addTextChangedListener(addressTextWatcher);
        addressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // A key press delivers both a down and an up event; reacting only to ACTION_DOWN
                // of Enter handles each press once.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    AnalyticsUtils.sendEvent("rocket_browser", "type_enter", addressBar.getText().toString());

                    currentUrl = addressBar.getText().toString();
                    if (!Patterns.WEB_URL.matcher(addHttpScheme(currentUrl)).matches()) {
                        currentUrl = String.format("https://www.google.com/#q=%s", currentUrl);
                    }

                    // Connected on the same server, or already browsing, loads at once. Connected
                    // on a different server disconnects instead; the NOT_CONNECTED callback sees
                    // reconnectPending, calls connect(), and the ConnectionActivity result then
                    // loads currentUrl. When not connected, connect() runs directly.
                    if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                        if (sameServer || mViewConfig == VIEW_BROWSER) {
                            webView.loadUrl(addHttpScheme(currentUrl));
                        } else {
                            vpnService.disconnect();
                        }
                    } else {
                        connect();
                    }

                    showWebView();
                    hideKeyboard();
                    return true;
                }

                return false;
            }
        });


        // Extras are read only on a fresh start, not when the activity is rebuilt from saved
        // state. "url" is checked first, so an intent carrying both "url" and "country_code" opens
        // in browser mode.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            connectionState = (AFConnectionService.VPNConnectionState) getIntent().getExtras().get(CONNECTION_STATUS);
            if (getIntent().getExtras().containsKey("url")) {
                sameServer = getIntent().getExtras().getBoolean("is_same_server");

                // Set before the connected check below, so a CONNECTED state loads the URL
                // directly in this branch.
                mViewConfig = VIEW_BROWSER;
                currentUrl = getIntent().getExtras().getString("url");

                if (currentUrl != null && currentUrl.length() != 0) {
                    // The watcher is detached while the text is set, so filling the bar from code
                    // does not start a prediction lookup.
                    addressBar.removeTextChangedListener(addressTextWatcher);
                    addressBar.setText(currentUrl);
                    addressBar.addTextChangedListener(addressTextWatcher);
                    showWebView();

                    if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                        if (sameServer || mViewConfig == VIEW_BROWSER) {
                            webView.loadUrl(addHttpScheme(currentUrl));
                        } else {
                            vpnService.disconnect();
                        }
                    } else {
                        connect();
                    }
                }
            } else if (getIntent().getExtras().containsKey("country_code")) {
                // Search mode for a chosen country: the keyboard opens for typing, and a later
                // connect() applies the country_code extra as the current server.
                mViewConfig = VIEW_SEARCH;
                sameServer = getIntent().getExtras().getBoolean("is_same_server");
                showKeyboard();
            } else if (getIntent().getExtras().containsKey("url")) {
                mViewConfig = VIEW_BROWSER;
                currentUrl = getIntent().getExtras().getString("url");

                if (currentUrl != null && currentUrl.length() != 0) {
                    addressBar.removeTextChangedListener(addressTextWatcher);
                    addressBar.setText(currentUrl);
                    addressBar.addTextChangedListener(addressTextWatcher);
                    showWebView();

                    if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                        if (sameServer || mViewConfig == VIEW_BROWSER) {
                            webView.loadUrl(addHttpScheme(currentUrl));
                        } else {
                            vpnService.disconnect();
                        }
                    } else {
                        connect();
                    }
                }
            } else {
                // Extras with neither key, such as those from the two-argument getIntent, open
                // plain search mode.
                mViewConfig = VIEW_SEARCH;
                showKeyboard();
            }
        }

        // menuContainer is only assigned here, after the intent handling above; hideMenu checks it
        // for null, so calls made before this point do nothing.
        menuContainer = (FrameLayout) findViewById(R.id.browser_menu_container);
        menu = (LinearLayout) findViewById(R.id.browser_menu);
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        // Lifts the menu overlay above the other views in z-order and shadow.
        ViewCompat.setElevation(menuContainer, getResources().getDimension(R.dimen.browser_menu_elevation));
        menuBackward = (ImageView) findViewById(R.id.browser_menu_imgBackward);
        menuForward = (ImageView) findViewById(R.id.browser_menu_imgForward);
        menuRefresh = (ImageView) findViewById(R.id.browser_menu_imgRefresh);
        menuBookmark = (ImageView) findViewById(R.id.browser_menu_imgBookmark);
        menuFavorites = (TextView) findViewById(R.id.browser_menu_txtFavorites);
        menuHistory = (TextView) findViewById(R.id.browser_menu_txtHistory);
        menuCloseBrowser = (TextView) findViewById(R.id.browser_menu_txtCloseBrowser);
        menuChangeLocation = (RelativeLayout) findViewById(R.id.browser_menu_changeLocation);
        menuFlag = (TextView) findViewById(R.id.browser_menu_imgFlag);
        menuBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back, forward and the reload below keep the menu open for 500 ms with
                // pageLoading true, then close it.
                webView.goBack();
                pageLoading = true;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageLoading = false;
                        hideMenu();
                    }
                }, 500);
            }
        });
        menuForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
                pageLoading = true;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageLoading = false;
                        hideMenu();
                    }
                }, 500);
            }
        });
        menuRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(addHttpScheme(currentUrl));
                pageLoading = true;
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageLoading = false;
                        hideMenu();
                    }
                }, 500);
            }
        });
        menuFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("rocket_browser", "favorite", "enter");
                // Favorites open under request code 0 and history under 2; the chosen URL returns
                // in the favorite_url or history_url extra.
                startActivityForResult(new Intent(BrowserActivity.this, FavoriteListActivity.class), 0);
                overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
            }
        });
        menuHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("rocket_browser", "history", "enter");
                startActivityForResult(new Intent(BrowserActivity.this, BrowserHistoryActivity.class), 2);
                overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
            }
        });
        menuCloseBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("rocket_browser", "close", "clicked");
                // Closing from the menu always reports RESULT_CANCELED, whereas leaving through
                // back navigation can report RESULT_OK.
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                ActivityCompat.finishAfterTransition(BrowserActivity.this);
            }
        });
        menuChangeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's RESULT_OK is handled under REQUEST_CODE_SELECT_LOCATION in
                // onActivityResult.
                startActivityForResult(new Intent(BrowserActivity.this, HomeCountriesActivity.class), REQUEST_CODE_SELECT_LOCATION);
                overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
            }
        });
        menuBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("rocket_browser", "add_favorite", "clicked");
                // The bookmark toggles on currentUrl: an existing favorite is deleted, otherwise
                // the URL is stored with the URL also passed as its title. The icon is switched to
                // match either way.
                if (DbManager.isFavoriteAlreadyInDb(currentUrl)) {
                    // already exist so the click should remove this favorite
                    Favorite fav = DbManager.getFavoriteByUrl(currentUrl);
                    if (fav != null) {
                        DbManager.deleteFavoriteSpecify(fav);
                        menuBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_rocket_browser_favorits));
                    }
                } else {
                    // not exist so the click should add the favorite
                    DbManager.insertBrowserFavorite(currentUrl, currentUrl);
                    menuBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_rocket_browser_favorits_added));
                }
            }
        });

        // The interval equals the duration, so only onFinish does anything: it releases the enter
        // transition postponed at the top of onCreate.
        new CountDownTimer(700, 700) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                ActivityCompat.startPostponedEnterTransition(BrowserActivity.this);
            }
        }.start();
    }

    /**
     * Starts a new prediction lookup for the given text, cancelling a running one.
     *
     * @param key text typed in the address bar
     */
    private void searchPredictions(final String key) {
        // Empty keys are ignored here, since the text watcher handles clearing. A lookup still
        // running is cancelled first, so only the newest key fills the list.
        if (key.length() != 0) {
            if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                searchTask.cancel(true);
            }
            searchTask = new AsyncTask<Void, Void, List<Prediction>>() {
                @Override
                protected void onPreExecute() {
                    webView.setVisibility(View.VISIBLE);
                    predictionContainer.setVisibility(View.VISIBLE);
                }

                // No remote lookup takes place: the result is one Prediction built with the typed
                // key for both constructor arguments. For example, key "news" yields a single row
                // for "news".
                @Override
                protected List<Prediction> doInBackground(Void... params) {
                    List<Prediction> result = new ArrayList<>();
                    Prediction prediction = new Prediction(key, key);
                    result.add(prediction);
                    return result;
                }

                @Override
                protected void onPostExecute(final List<Prediction> predictionList) {
                    // A non-empty result replaces the list contents in place and shows the
                    // prediction area.
                    if (predictionList != null && predictionList.size() > 0) {
                        predictions.clear();
                        predictions.addAll(predictionList);
                        predictionAdapter.notifyDataSetChanged();
                        predictionContainer.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        }
    }

    /**
     * Updates the flag and bookmark state, then fades the menu in.
     */
    private void showMenu() {
        // Before the fade-in, the flag is refreshed from the current server and the bookmark icon
        // from whether the WebView's URL is a stored favorite. The icon is left as it was when the
        // WebView has no URL yet.
        menuShown = true;
        ServerItem serverItem = VPNManager.getCurrentServer();
        if (serverItem != null) {
            Integer resId = VPNManager.sFlags.get(serverItem.getCountry());
            if (resId != null) {
                menuFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(resId));
                menuFlag.setText("");
            } else {
                menuFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
                menuFlag.setText(serverItem.getCountry());
            }
        }
        if (webView.getUrl() != null) {
            if (DbManager.isFavoriteAlreadyInDb(webView.getUrl())) {
                menuBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_rocket_browser_favorits_added));
            } else {
                menuBookmark.setImageDrawable(getResources().getDrawable(R.drawable.ic_rocket_browser_favorits));
            }
        }
        // Start state for the fade: the container visible but transparent, the menu transparent
        // and at 97% scale.
        menuContainer.setAlpha(0.0f);
        menuContainer.setVisibility(View.VISIBLE);
        menu.setAlpha(0.0f);
        menu.setScaleX(0.97f);
        menu.setScaleY(0.97f);
        // setListener replaces the listener on the container's animator, which keeps its listener
        // between animations, so the GONE-on-end listener set by hideMenu does not fire after this
        // fade-in. When the 150 ms container fade starts, the menu grows to full size and fades in
        // over the same 150 ms.
        menuContainer.animate()
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        menu.animate()
                                .setInterpolator(new DecelerateInterpolator())
                                .setDuration(150)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .alpha(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .setInterpolator(new LinearInterpolator())
                .setDuration(150)
                .alpha(1.0f);
    }

    @Override
    protected void onStart() {
        // vpnService.onStart pairs with vpnService.onStop in onStop. The network flag is read once
        // before the receiver is registered, so a missing connection is reported on every start.
        super.onStart();
        vpnService.onStart();
        networkConnected = WebUtils.isNetworkConnected();
        if (!networkConnected) {
            showNoInternetToast();
        }
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here, not in onStart, so a disconnect that arrives while another activity covers
        // this one does not start a reconnect.
        mIsInForeground = true;

    }

    @Override
    protected void onStop() {
        vpnService.onStop();
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the foreground flag, hides the keyboard and cancels any lookup
        // still running.
        mIsInForeground = false;
        hideKeyboard();
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is cleared and destroyed; it must not
        // be used after this.
        webViewPlaceholder.removeView(webView);
        webView.removeAllViews();
        webView.clearHistory();
        webView.destroy();
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onConnected() {
        Log.d("BrowserActivity", "AFConnection service is connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("BrowserActivity", "AFConnection service is disconnected" + cause);
    }

    @Override
    public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState vpnConnectionState) {
        Log.d("BrowserActivity", "AFConnection state is changed: " + vpnConnectionState.name());
        // CONNECTED arms reconnectPending, so a later NOT_CONNECTED seen in the foreground counts
        // as a planned disconnect and calls connect(). The flag is cleared first, so the restart
        // happens only once. Other states are ignored and leave connectionState unchanged.
        switch (vpnConnectionState) {
            case CONNECTED:
                reconnectPending = true;
                connectionState = AFConnectionService.VPNConnectionState.CONNECTED;
                break;
            case NOT_CONNECTED:
                connectionState = AFConnectionService.VPNConnectionState.NOT_CONNECTED;
                if (reconnectPending && mIsInForeground) {
                    reconnectPending = false;
                    connect();
                }
                break;
        }
    }

    @Override
    public void onVPNPermissionRequested() {
        Log.d("BrowserActivity", "Requested permission for Android");
    }

    @Override
    public void onVPNPermissionGranted(boolean isGranted) {
        Log.d("BrowserActivity", "Request result of vpn permission");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 for favorites, 2 for history, 10 for ConnectionActivity, and
        // REQUEST_CODE_SELECT_LOCATION (1) for the country picker.
        switch (requestCode) {
            // favorites
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        // A chosen favorite loads at once when connected. Otherwise connect()
                        // runs, and the URL waits in currentUrl until ConnectionActivity returns
                        // RESULT_CONNECTED. With RESULT_OK, data is expected to be non-null.
                        currentUrl = data.getExtras().getString("favorite_url");
                        if (currentUrl != null) {
                            if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                                webView.loadUrl(addHttpScheme(currentUrl));
                                showWebView();
                                hideKeyboard();
                            } else {
                                connect();
                            }
                        }
                        break;
                }
                break;
            // ConnectionActivity
            case 10:
                switch (resultCode) {
                    case ConnectionActivity.RESULT_CONNECTED:
                        // A successful connection switches to browser mode and loads the waiting
                        // currentUrl, if there is one.
                        mViewConfig = VIEW_BROWSER;
                        connectionState = AFConnectionService.VPNConnectionState.CONNECTED;
                        if (currentUrl != null && currentUrl.length() != 0) {
                            webView.loadUrl(addHttpScheme(currentUrl));
                            showWebView();
                        }
                        break;
                    case ConnectionActivity.RESULT_NOT_CONNECTED:
                        // reconnectPending is cleared before disconnecting, so the NOT_CONNECTED
                        // callback from this disconnect does not start another connection.
                        connectionState = AFConnectionService.VPNConnectionState.NOT_CONNECTED;
                        vpnService.disconnect();
                        reconnectPending = false;
                        break;
                }
                break;
            case REQUEST_CODE_SELECT_LOCATION:
                switch (resultCode) {
                    case RESULT_OK:
                        getIntent().removeExtra("country_code");
                        // When not connected, this connects directly. Otherwise the VPN is
                        // disconnected with reconnectPending set, so the NOT_CONNECTED callback
                        // reconnects. mIsInForeground is forced true because this result arrives
                        // before onResume, while the flag is still false.
                        if (connectionState == AFConnectionService.VPNConnectionState.NOT_CONNECTED) {
                            connect();
                        } else {
                            reconnectPending = true;
                            mIsInForeground = true;
                            vpnService.disconnect();
                        }
                        break;

                }
                break;
            case 2:
                switch (resultCode) {
                    case RESULT_OK:
                        // Same flow as the favorites result, using the history_url extra.
                        currentUrl = data.getExtras().getString("history_url");
                        if (currentUrl != null) {
                            if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                                webView.loadUrl(addHttpScheme(currentUrl));
                                showWebView();
                                hideKeyboard();
                            } else {
                                connect();
                            }
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Handle connect request.
     */
    final void connect() {
        // With the bandwidth allowance used up, the store screen opens instead, no connection is
        // requested, and connectionRequested keeps its value.
        if (UserManager.isBandwidthExceeded()) {
            startActivity(WebStoreActivity.getIntent(this, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
        } else {
            connectionRequested = true;
            Intent intent = getIntent();
            if (intent != null) {
                String countryCode = intent.getStringExtra("country_code");
                // A country code passed in the launch intent becomes the current server before
                // every connect, until a location is picked from the menu (that drops it).
                if (countryCode != null) {
                    ServerItem currentServer = new ServerItem();
                    currentServer.setCountry(countryCode);
                    VPNManager.setCurrentServer(currentServer);
                }
            }
            // The result returns to onActivityResult under request code 10.
            startActivityForResult(new Intent(this, ConnectionActivity.class), 10);
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }

    /**
     * Adds the url extra to the given intent and returns that same intent; a null intent comes
     * back as null.
     */
    public static Intent setIntentUrl(Intent intent, String url) {
        if (intent != null) {
            intent.putExtra("url", url);
        }

        return intent;
    }

    /**
     * Same pattern for the is_same_server extra.
     */
    public static Intent setIntentIsSameServer(Intent intent, boolean isSameServer) {
        if (intent != null) {
            intent.putExtra("is_same_server", isSameServer);
        }

        return intent;
    }

    /**
     * Return a intent with request the browser activity to perform search function for the current
     * connected server
     *
     * @param context
     * @param status
     * @param isSameServer
     * @param countryCode
     * @return Intent
     */
    public static Intent getIntent(Context context, AFConnectionService.VPNConnectionState status, boolean isSameServer, String countryCode) {
        // Without a url extra, onCreate opens this in search mode and reads is_same_server from
        // it; connect() later applies country_code.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("is_same_server", isSameServer);
        intent.putExtra(CONNECTION_STATUS, status);
        intent.putExtra("country_code", countryCode);
        return intent;
    }

    /**
     * Return a intent with request the browser activity to directly go to url for the current
     * connected server
     *
     * @param context
     * @param status
     * @param isSameServer
     * @param countryCode
     * @param url
     * @return Intent
     */
    public static Intent getIntent(Context context, AFConnectionService.VPNConnectionState status, boolean isSameServer, String countryCode, String url) {
        // Carries both url and country_code. onCreate checks url first, so this opens in browser
        // mode, while connect() still applies the country code.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("is_same_server", isSameServer);
        intent.putExtra(CONNECTION_STATUS, status);
        intent.putExtra("country_code", countryCode);
        intent.putExtra("url", url);
        return intent;
    }

    /**
     * Return a intent with request the browser activity to perform search function for
     * disconnected server
     *
     * @param context
     * @param status
     * @return Intent
     */
    public static Intent getIntent(Context context, AFConnectionService.VPNConnectionState status) {
        // Only the status extra is set, so onCreate falls through to plain search mode.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(CONNECTION_STATUS, status);
        return intent;
    }

    /**
     * Return a intent with request the browser activity to directly go to url for the
     * disconnected server, which will try to connect and go to url
     *
     * @param context
     * @param status
     * @param url
     * @return Intent
     */
    public static Intent getIntent(Context context, AFConnectionService.VPNConnectionState status, String url) {
        // There is no is_same_server extra here, so getBoolean in onCreate yields false. The url
        // branch still loads directly when CONNECTED, because it sets VIEW_BROWSER first.
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(CONNECTION_STATUS, status);
        return intent;
    }

    @Override
    public void onPredictionItemClicked(Prediction prediction) {
        // Without a network only a toast is shown. Otherwise the prediction's URL goes through the
        // same URL-or-search rule and connection branching as the Enter key, and the bar is filled
        // with the cursor at the end.
        if (!networkConnected) {
            showNoInternetToast();
        } else {
            currentUrl = prediction.getUrl();
            if (!Patterns.WEB_URL.matcher(addHttpScheme(currentUrl)).matches()) {
                currentUrl = String.format("https://www.google.com/#q=%s", currentUrl);
            }
            if (currentUrl != null) {
                addressBar.setText(currentUrl);
                addressBar.setSelection(currentUrl.length());
                showWebView();
                if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
                    if (sameServer || mViewConfig == VIEW_BROWSER) {
                        webView.loadUrl(addHttpScheme(currentUrl));
                    } else {
                        vpnService.disconnect();
                    }
                } else {
                    connect();
                }
            }
            hideKeyboard();
        }
    }

    @Override
    public void onBackPressed() {
        if (!networkConnected) {
            ActivityCompat.finishAfterTransition(this);
        }
        // Search mode finishes straight away. In browser mode, back closes layers in order: the
        // full-screen custom view, the prediction list, the menu, then WebView history, and only
        // then finishes.
        if (mViewConfig == VIEW_SEARCH) {
            ActivityCompat.finishAfterTransition(this);
        } else if (customView != null) {
            chromeClient.onHideCustomView();
            return;
        } else if (predictionContainer.getVisibility() == View.VISIBLE) {
            predictionContainer.setVisibility(View.GONE);
            return;
        } else if (menuContainer.getVisibility() == View.VISIBLE) {
            hideMenu();
            return;
        } else if (webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            Intent intent = new Intent();
            // The caller gets RESULT_OK only if a connection was requested from this screen,
            // otherwise RESULT_CANCELED.
            if (!connectionRequested) {
                setResult(RESULT_CANCELED, intent);
            } else {
                setResult(RESULT_OK, intent);
            }

            ActivityCompat.finishAfterTransition(this);
        }
    }

    /**
     * Keeps the refresh button, predictions and keyboard in step with address bar focus.
     */
    final class AddressBarFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus cancels the lookup and hides the keyboard. Gaining focus only acts in
            // the foreground: the refresh button becomes the clear action, the menu closes, any
            // existing predictions show, and a lookup reruns for the current text.
            if (!hasFocus) {
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
                    searchTask.cancel(true);
                }
                hideKeyboard();
            } else if (hasFocus && mIsInForeground) {
                refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_browser_history_delete));
                refreshable = false;
                hideMenu();
                webView.setVisibility(View.VISIBLE);
                if (predictions.size() == 0) {
                    predictionContainer.setVisibility(View.GONE);
                } else {
                    predictionContainer.setVisibility(View.VISIBLE);
                }
                searchPredictions(addressBar.getText().toString());
            }
        }
    }

    final void hideMenu() {
        if (menuContainer != null) {
            menuShown = false;
            // The menu shrinks to 95% and fades out over 150 ms with acceleration while the
            // container fades to transparent. The container becomes GONE only when its fade ends,
            // which the menu button's visibility check relies on.
            menu.animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(150)
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .alpha(0.0f);

            menuContainer.animate()
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            menuContainer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(150)
                    .alpha(0.0f);
        }
    }

    final void hideKeyboard() {
        // Hides the soft keyboard for the window that holds the address bar.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The SHOW_FORCED toggle opens the keyboard without focusing a view; it is called only
        // when opening search mode.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Called once from onCreate; the chrome client is also kept in chromeClient for onBackPressed.
     */
    private synchronized void setWebClients(WebView webView) {
        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new BrowserWebViewClient());
    }

    private synchronized void configureWebSettings(WebView webView) {
        // JavaScript and DOM storage are enabled. A wide viewport with overview mode opens pages
        // zoomed out to fit the width, and pinch zoom works with the on-screen zoom buttons
        // hidden.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * Shows the web view and hides the predictions.
     */
    final void showWebView() {
        // Moving focus to the WebView takes it from the address bar, which runs the focus
        // listener's lose-focus branch when the bar had focus.
        webView.requestFocus();
        predictionContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }


    private static String addHttpScheme(String urlString) {
        String newUrlString = null;
        if (urlString == null) {

        } else if (urlString.startsWith(URL_SCHEME_HTTP) || urlString.startsWith(URL_SCHEME_HTTPS)) {
            newUrlString = urlString;
        } else {
            newUrlString = URL_SCHEME_HTTP + urlString;
        }
        return newUrlString;
    }

    /**
     * Custom Webview client to work with webView
     */
    final class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start, including links followed inside a page, stores the URL as
            // currentUrl and switches to browser mode. It also resets progress, writes the URL
            // into the bar without a lookup, and turns the refresh button into the clear action.
            // The flag is hidden, the menu and refresh buttons are shown, the app bar expands, and
            // the URL goes to UserManager.setLastVisit.
            super.onPageStarted(view, url, favicon);

            AnalyticsUtils.sendEvent("rocket_browser", "page", "loading");
            pageLoading = true;
            currentUrl = url;
            mViewConfig = VIEW_BROWSER;
            progressBar.setProgress(0);
            addressBar.removeTextChangedListener(addressTextWatcher);
            addressBar.setText(currentUrl);
            addressBar.addTextChangedListener(addressTextWatcher);
            showWebView();

            refreshButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_browser_history_delete));
            refreshable = false;

            countryFlagText.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true, true);

            UserManager.setLastVisit(currentUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            AnalyticsUtils.sendEvent("rocket_browser", "page", "loaded");
            // Load finished: the button returns to the refresh icon and action.
            pageLoading = false;
            refreshButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_rocket_browser_refresh));
            refreshable = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Two fixed URL prefixes are sent to an app instead: its launch intent if installed,
            // else a market details link, falling back to the Play web page when nothing handles
            // market links. Returning true keeps the WebView from loading those URLs; all other
            // URLs return false and load normally.
            PackageManager pm = BrowserActivity.this.getApplicationContext().getPackageManager();
            boolean returnValue = false;

            if (url.startsWith("http://m.partner.example/downloadmanager")
                    || url.startsWith("market://details?id=com.app.downloadmanager")) {
                String packageName = "com.app.downloadmanager";

                if (BrowserUtils.isPackageInstalled(packageName, pm)) {
                    Intent intent = pm.getLaunchIntentForPackage(packageName);
                    BrowserActivity.this.startActivity(intent);
                } else {
                    try {
                        BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        BrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }

                returnValue = true;
            }

            return returnValue;
        }
    }

    /**
     * Custom chrome client to interact with a webView
     */
    final class BrowserChromeClient extends WebChromeClient {
        /**
         * Wrapper added to the window's decor view to hold the full-screen view.
         */
        private FrameLayout customViewContainer;
        /**
         * Orientation requested before going full screen, restored by onHideCustomView.
         */
        private int originalOrientation;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Mirrors load progress, 0 to 100, into the progress bar.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // History is capped at 100 entries. At 100 or more, the oldest entry and its saved
            // favicon are removed before the new one is added; for example, with 100 stored, one
            // is deleted and one inserted, leaving 100. The new entry takes the title, the
            // WebView's current URL and the current time.
            if (DbManager.getNumOfHistories() >= 100) {
                History oldestHistory = DbManager.getOldestHistory();
                DbManager.deleteFavicon(getFilesDir().getPath(),
                        oldestHistory.getUrl());
                DbManager.deleteBrowserHistory(oldestHistory);
            }
            DbManager.insertBrowserHistory(title, webView.getUrl(),
                    System.currentTimeMillis());
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            if (icon != null) {
                // The icon is written once per URL as a full-quality PNG in app-private storage,
                // named by Security.md5 of the URL. An existing file is kept, and any failure is
                // only logged.
                final String url = webView.getUrl();
                try {
                    if (!new File(getFilesDir() + "/" + Security.md5(url)).exists()) {
                        // save icon to local
                        FileOutputStream fos = openFileOutput(
                                Security.md5(url),
                                MODE_PRIVATE);
                        icon.compress(Bitmap.CompressFormat.PNG,
                                100, fos);
                        fos.close();
                    }

                } catch (Exception e) {
                    Log.e("BrowserActivity", e.getMessage());
                }
            }

        }

        @SuppressWarnings("deprecation")
        private void setFullscreen(boolean enabled) {
            android.view.Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // Sets or clears only the FLAG_FULLSCREEN bit, leaving other window flags as they are.
            // Clearing also resets the custom view's system UI visibility, so it must run while
            // customView is still set.
            final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
                customView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
            }
            window.setAttributes(winParams);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already shown is refused by telling its callback
            // the view is hidden. Otherwise the view fills a new container on the decor view, the
            // screen stays on, the window goes full screen in landscape, and the callback is
            // stored for onHideCustomView.
            if (view != null) {
                if (customView != null && callback != null) {
                    callback.onCustomViewHidden();
                } else {
                    customView = view;
                    originalOrientation = getRequestedOrientation();
                    customViewContainer = new FrameLayout(BrowserActivity.this);
                    customViewContainer.addView(customView, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
                    FrameLayout.LayoutParams parent = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    decorView.addView(customViewContainer, parent);
                    customView.setKeepScreenOn(true);
                    setFullscreen(true);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    customViewCallback = callback;
                }
            }
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo unless both a custom view and its callback are set.
            if (customView == null || customViewCallback == null) {
                return;
            }
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            if (decorView != null) {
                decorView.removeView(customViewContainer);
            }
            // Below KitKat the callback is told the view was hidden, and any error from that call
            // is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Throwable t) {
                }
            }
            // setFullscreen(false) runs before customView is cleared because it uses customView;
            // the saved orientation is restored last.
            customView.setKeepScreenOn(false);
            setFullscreen(false);
            customViewContainer = null;
            customView = null;
            setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Short toast with the no_internet_connection string, shown from onStart and from prediction
     * clicks.
     */
    final void showNoInternetToast() {
        Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
    }
}
