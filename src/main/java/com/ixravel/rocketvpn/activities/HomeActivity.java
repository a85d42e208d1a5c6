/*
 * Drives a VPN client's home screen. Start-up runs through HomeStateMachine, whose callbacks
 * (onProductsLoaded, onIdle, onInitError) arrive off the UI thread; the UI work in onIdle and
 * onInitError is passed to it. showIdle stores the user, builds the cards once and loads the
 * servers. AFConnectionService reports connection changes to onVPNConnectionStateChanged, which
 * keeps the static sIsVPNEnabled, the connect button, the cards and bandwidth watching in step,
 * and runs deferred work: a pending launcher app or a reconnect to a newly chosen server. Other
 * screens start under the REQUEST_ codes and answer in onActivityResult, and updateServerViews is
 * the common refresh after a server or state change.
 */
package com.ixravel.rocketvpn.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appstarter.utils.WebUtils;
import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.pojo.ServerItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.BrowserQuickLocationAdapter;
import com.ixravel.rocketvpn.adapters.QuickLocationsAdapter;
import com.ixravel.rocketvpn.broadcastreceivers.NotificationsAlarmReceiver;
import com.ixravel.rocketvpn.customviews.EuropeDisclaimerView;
import com.ixravel.rocketvpn.customviews.bottomsheet.BottomSheetLayout;
import com.ixravel.rocketvpn.customviews.bottomsheet.ExternalUrlBottomSheet;
import com.ixravel.rocketvpn.customviews.bottomsheet.LauncherBottomSheet;
import com.ixravel.rocketvpn.customviews.cards.BandwidthCard;
import com.ixravel.rocketvpn.customviews.cards.BrowserCard;
import com.ixravel.rocketvpn.customviews.cards.LauncherCard;
import com.ixravel.rocketvpn.customviews.cards.LocationCard;
import com.ixravel.rocketvpn.customviews.cards.NativeAdCard;
import com.ixravel.rocketvpn.customviews.cards.StatusCard;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.entities.MapLocation;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.CardsManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.managers.WebPageCacheManager;
import com.ixravel.rocketvpn.service.BandwidthIntentService;
import com.ixravel.rocketvpn.service.BandwidthLocalCheck;
import com.ixravel.rocketvpn.statemachine.HomeStateMachine;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home screen: start-up through HomeStateMachine, the connect button, the location pickers,
 * the status and bandwidth cards, the ordered cards (location, launcher, browser, native ad), the
 * side drawer and the sheets for launcher apps and links opened from other apps.
 */
public class HomeActivity extends AppCompatActivity implements HomeStateMachine.onHomeStateListener,
        AFConnectionService.ServiceConnectionCallbacks, AFConnectionService.VPNConnectionStateListener,
        LocationCard.iLocationView, LauncherCard.ILauncherView, BrowserCard.iBrowserView,
        BandwidthCard.iBandwidthView, QuickLocationsAdapter.QuickLocationListener,
        BrowserQuickLocationAdapter.BrowserQuickLocationItemListener, NativeAdCard.onAdLoadedListener,
        BandwidthLocalCheck.onBandwidthLocalCheckListener {

    private static final String TAG = "HomeActivity";

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. Each value must
     * stay distinct, or a result would land in the wrong case.
     */
    static final int REQUEST_CONNECT = 10;
    static final int REQUEST_DISCONNECT = 11;
    static final int REQUEST_LOCATIONS = 12;
    static final int REQUEST_LAUNCHER_APP = 13;
    static final int REQUEST_LAUNCHER_LOCATION = 14;
    static final int REQUEST_EXTERNAL_URL_LOCATION = 15;
    static final int REQUEST_FAVORITES = 16;
    static final int REQUEST_HISTORY = 17;
    static final int REQUEST_ACCOUNT = 1515;

    /**
     * Static, so its value outlives this activity and is read from the static helpers below. In
     * this class it is written only in onVPNConnectionStateChanged, and it is true only while the
     * service reports CONNECTED.
     */
    public static boolean sIsVPNEnabled = false;

    DrawerLayout drawerLayout;
    BottomSheetLayout bottomSheetLayout;
    View scrollView;
    View loadingSpinnerView;
    /**
     * The last state reported by the service. It starts as NOT_CONNECTED until the first callback.
     * It is passed to BrowserActivity and checked by chooseServer and disconnectForUpdate.
     */
    AFConnectionService.VPNConnectionState connectionState = AFConnectionService.VPNConnectionState.NOT_CONNECTED;
    PublisherInterstitialAd interstitialAd;
    /**
     * The package that the interstitial's onAdClosed opens. launchPackage does nothing when this
     * is null.
     */
    String mPackageName;
    /**
     * Set in onCreate and then refreshed by networkReceiver on each connectivity broadcast. It
     * gates onChangeLocationClicked and chooses the message in onInitError.
     */
    boolean networkConnected;
    ArrayList<ServerItem> serverItems = new ArrayList<>();
    TextView locationText;
    LocationCard locationCard;
    StatusCard statusCard;
    LauncherCard launcherCard;
    BrowserCard browserCard;
    QuickLocationsAdapter quickLocationsAdapter;
    BrowserQuickLocationAdapter browserQuickLocationAdapter;
    View browserQuickLocationProgress;
    View browserQuickLocationList;
    View locationDownArrow;

    private HomeStateMachine stateMachine;
    private AFConnectionService vpnService;
    private BandwidthCard bandwidthCard;
    private TextView connectButton;
    private View quickLocationsList;
    private View browserQuickLocations;
    private LinearLayout cardsContainer;
    private ExternalUrlBottomSheet externalUrlSheet;
    /** A link from another app, until its sheet shows. */
    private String externalUrl;
    /**
     * Set to true before ConnectionActivity starts, so isConnecting reports it at once. It is
     * cleared by a failed connect result, or by the next state callback that is not CONNECTING.
     */
    private boolean connecting = false;
    /** Connect again once the VPN is down, to the server chosen meanwhile. */
    private boolean reconnectPending = false;
    /** The launcher app to open once connected to its country. */
    private LauncherApp.App pendingLauncherApp;
    /**
     * One instance for the activity's whole life. watchBandwidth starts and stops it, and
     * onDestroy stops it once more.
     */
    private final BandwidthLocalCheck bandwidthLocalCheck = new BandwidthLocalCheck();
    /** The user home shows; null while a start loads one. */
    private String shownUsername;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkConnected = WebUtils.isNetworkConnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are bound first and the service and adapters are built before
        // any callback can reach them. The state machine gets MSG_HOME_INIT next, and handleIntent
        // runs last so the launching intent finds every view ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_home_drawerLayout);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.activity_home_bottomSheetLayout);
        scrollView = findViewById(R.id.activity_home_scrollView);
        loadingSpinnerView = findViewById(R.id.activity_home_loadingSpinner);
        locationText = (TextView) findViewById(R.id.activity_home_txtLocation);
        locationDownArrow = findViewById(R.id.activity_home_imgLocationDownArrow);
        statusCard = (StatusCard) findViewById(R.id.activity_home_statusCard);
        bandwidthCard = (BandwidthCard) findViewById(R.id.activity_home_bandwidthCard);
        cardsContainer = (LinearLayout) findViewById(R.id.activity_home_llyCards);
        connectButton = (TextView) findViewById(R.id.activity_home_btnConnect);
        browserQuickLocations = findViewById(R.id.activity_home_browserQuickLocations);
        browserQuickLocationProgress = findViewById(R.id.activity_home_browserQuickLocations_progress);
        browserQuickLocationList = findViewById(R.id.activity_home_browserQuickLocations_recycler);

        // Registers this activity for both the service-connection and the VPN-state callbacks.
        // onStart and onStop forward the lifecycle to it.
        vpnService = AFConnectionService.newBuilder(this).addConnectionCallbacksListener(this)
                .addVPNConnectionStateListener(this).setName(getString(R.string.app_name)).build();

        // Both adapters start with empty lists. updateServerViews calls notifyDataSetChanged on
        // them so they mark the current server.
        quickLocationsAdapter = new QuickLocationsAdapter(this, new ArrayList<ServerItem>());
        RecyclerView quickLocations = (RecyclerView) findViewById(R.id.activity_home_recyclerQuickLocations);
        quickLocations.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        quickLocations.setAdapter(quickLocationsAdapter);
        quickLocationsList = quickLocations;

        browserQuickLocationAdapter = new BrowserQuickLocationAdapter(this, new ArrayList<ServerItem>());
        RecyclerView browserLocations = (RecyclerView) browserQuickLocationList;
        browserLocations.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        browserLocations.setAdapter(browserQuickLocationAdapter);
        browserQuickLocations.setOnClickListener(new HideBrowserClickListener(this));
        findViewById(R.id.activity_home_browserQuickLocations_panel).setOnTouchListener(new TouchConsumeListener(this));
        quickLocations.setOnTouchListener(new BrowserTouchListener(this));

        findViewById(R.id.activity_home_llyLocation).setOnClickListener(new LocationClickListener(this));
        connectButton.setOnClickListener(new ConnectClickListener(this));
        findViewById(R.id.activity_home_txtGetUnlimitedTop).setOnClickListener(new TopUnlimitedClickListener(this));
        findViewById(R.id.activity_home_txtGetUnlimitedNow).setOnClickListener(new UnlimitedNowClickListener(this));
        bandwidthCard.setListener(this);
        bottomSheetLayout.addOnSheetStateChangeListener(new SheetStateListener(this));

        // Side drawer
        findViewById(R.id.activity_home_btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });
        findViewById(R.id.menu_account).setOnClickListener(new AccountClickListener(this));
        findViewById(R.id.menu_faq).setOnClickListener(new FaqClickListener(this));
        findViewById(R.id.menu_feedback).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.menu_login).setOnClickListener(new LogInClickListener(this));
        findViewById(R.id.menu_upgrade).setOnClickListener(new UpgradeClickListener(this));
        findViewById(R.id.menu_purchase_more_time).setOnClickListener(new PurchaseMoreTimeClickListener(this));
        findViewById(R.id.menu_send_love).setOnClickListener(new SendLoveClickListener(this));
        findViewById(R.id.menu_share).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.menu_settings).setOnClickListener(new SettingsClickListener(this));
        findViewById(R.id.menu_gdpr_settings).setOnClickListener(new GdprSettingsClickListener(this));
        SwitchCompat autoConnectSwitch = (SwitchCompat) findViewById(R.id.menu_autoconnect_switch);
        // The switch shows the stored auto-connect value as it is at creation. It is not re-read
        // when showIdle runs again.
        autoConnectSwitch.setChecked(UserManager.getAutoConnect());
        autoConnectSwitch.setOnCheckedChangeListener(new AutoConnectCheckedListener(this));
        findViewById(R.id.menu_autoconnect_row).setOnClickListener(new AutoConnectRowClickListener(this, autoConnectSwitch));
        findViewById(R.id.menu_autoconnect_label).setOnClickListener(new AutoConnectLabelClickListener(this, autoConnectSwitch));

        // The interstitial that may show before a launcher app opens; the app opens when it closes.
        interstitialAd = new PublisherInterstitialAd(this);
        // The interstitial is requested once, here. When it closes, onAdClosed opens mPackageName
        // through launchPackage.
        interstitialAd.setAdUnitId(getString(R.string.dfp_interstitial_disconnect_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                launchPackage(mPackageName);
            }
        });
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

        // Read once now, so the value is right before the first connectivity broadcast arrives.
        networkConnected = WebUtils.isNetworkConnected();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The static flag may already be true from an earlier instance of this screen, so the
        // status card reflects it before start-up finishes.
        statusCard.setVPN(sIsVPNEnabled);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Passing the activity to addOnCompleteListener ties the completion callback to this
        // activity's lifecycle.
        remoteConfig.fetch().addOnCompleteListener(this, new ForceUpdateCompleteListener(this, remoteConfig));

        stateMachine = HomeStateMachine.makeHomeStateMachine(this);
        // Starts loading. The outcome comes back through onProductsLoaded, onIdle or onInitError.
        stateMachine.sendMessage(stateMachine.obtainMessage(HomeStateMachine.MSG_HOME_INIT));

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that any later getIntent returns it and not the one the
        // activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back to the front: a login made meanwhile may have stored another user.
        if (!UserManager.getInstance().getLoggedUser().getUsername().equals(shownUsername)) {
            startWithStoredUser();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        vpnService.onStart();
    }

    @Override
    protected void onStop() {
        vpnService.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the session check that calls back into this activity, before the receiver goes and
        // the activity is destroyed.
        bandwidthLocalCheck.stopBandwidthCheck();
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the sheet, then the drawer, then the browser
        // quick-location panel. Only after that does it leave the screen.
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (browserQuickLocations.getVisibility() == View.VISIBLE) {
            hideBrowserQuickLocations();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * What other screens and the system hand over: a finished purchase, the bandwidth notice, a
     * launcher shortcut, a link opened from another app.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A finished purchase may change the account, so the whole start-up runs again with the
        // stored user.
        if (intent.getBooleanExtra("from_purchase", false)) {
            startWithStoredUser();
        }
        if ("idle".equals(intent.getStringExtra("origin"))) {
            AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_NOTIFICATIONS, AnalyticsUtils.ACTION_CLICK,
                    intent.getStringExtra("notification"));
        }
        // Only an explicit false value shows the upgrade dialog; an absent extra is ignored.
        if (intent.hasExtra("bandwidth") && !intent.getBooleanExtra("bandwidth", true)) {
            showUpgradeDialog();
        }
        String packageName = intent.getStringExtra(UserManager.SHORTCUT_PACKAGE_NAME);
        String countryCode = intent.getStringExtra(UserManager.SHORTCUT_COUNTRY_CODE);
        // Both extras are needed. The dialog's connect button receives the package, the country
        // and the dialog itself so it can dismiss it.
        if (packageName != null && countryCode != null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_launcher_shortcut, null);
            ((TextView) view.findViewById(R.id.dialog_launcher_shortcut_txtMessage)).setText(getString(
                    R.string.launcher_shortcut_message, intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
                    VPNManager.getCountryName(countryCode)));
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            view.findViewById(R.id.dialog_launcher_shortcut_btnConnect).setOnClickListener(
                    new LauncherShortcutClickListener(this, packageName, countryCode, dialog));
            dialog.show();
        }
        // The link is kept in externalUrl. showExternalUrlSheet shows it now if a server is known,
        // or later from updateServerViews.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            externalUrl = intent.getData().toString();
            showExternalUrlSheet();
        }
    }

    /**
     * Offers the link from another app in the current server's country; on a first start there is
     * none until the servers have loaded (updateServerViews calls this again).
     */
    void showExternalUrlSheet() {
        // Both conditions are needed because the sheet is built around the current server's
        // country.
        if (externalUrl == null || VPNManager.getCurrentServer() == null) {
            return;
        }
        ExternalUrlBottomSheet sheet = (ExternalUrlBottomSheet) getLayoutInflater().inflate(
                R.layout.external_url_bottom_sheet, bottomSheetLayout, false);
        sheet.setListener(new ExternalUrlSheetActionListener(this));
        sheet.setCountryCode(VPNManager.getCurrentServer().getCountry());
        sheet.updateUi(externalUrl);
        // Cleared before showing, so a later updateServerViews does not offer the same link twice.
        externalUrl = null;
        // Assigned once shown: replacing a sheet still showing clears the field (SheetStateListener).
        bottomSheetLayout.showWithSheetView(sheet);
        externalUrlSheet = sheet;
    }

    /**
     * Shown for an explicit bandwidth-false intent and when onBandwidthRunOut ends a session.
     */
    private void showUpgradeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_upgrade, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.dialog_upgrade_btnUpgrade).setOnClickListener(new UpgradeDialogClickListener(this, dialog));
        dialog.show();
    }

    // region start-up (called on the state machine's thread)

    /**
     * The products are known: the store page they make is cached for the web store.
     */
    @Override
    public void onProductsLoaded() {
        // Builds the products URL from WebStoreActivity's base and query parameters, then hands it
        // to WebPageCacheManager with the application context.
        new WebPageCacheManager(getApplicationContext(), WebStoreActivity.PRODUCTS_URL
                + WebStoreActivity.buildWebStoreQueryParams(WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS).toQueryString())
                .cacheWebPage();
    }

    @Override
    public void onIdle(final RocketVPNUser user) {
        // findActualLocation runs on the state machine's thread because the Geocoder lookup can
        // block. Only showIdle is posted to the UI thread.
        final MapLocation actualLocation = findActualLocation();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIdle(user, actualLocation);
            }
        });
    }

    @Override
    public void onInitError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog cannot be shown on a finishing activity's window, so the error is
                // dropped in that case.
                if (isFinishing()) {
                    return;
                }
                loadingSpinnerView.setVisibility(View.GONE);
                new AlertDialog.Builder(HomeActivity.this)
                        .setMessage(getString(networkConnected ? R.string.error_default : R.string.no_internet_connection))
                        .setPositiveButton(getString(R.string.retry), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                loadingSpinnerView.setVisibility(View.VISIBLE);
                                // Retry shows the spinner again and sends MSG_HOME_INIT to the
                                // same state machine.
                                stateMachine.sendMessage(stateMachine.obtainMessage(HomeStateMachine.MSG_HOME_INIT));
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * The account changed: start again with the user now stored (not while a start is loading one).
     */
    void startWithStoredUser() {
        // Null means a start is already loading, so the call returns and no second start begins.
        if (shownUsername == null) {
            return;
        }
        // Clearing shownUsername marks the start as loading. showIdle sets it again once the user
        // arrives.
        shownUsername = null;
        loadingSpinnerView.setAlpha(1);
        loadingSpinnerView.setVisibility(View.VISIBLE);
        // A fresh state machine replaces the reference, and the whole start-up sequence runs
        // again.
        stateMachine = HomeStateMachine.makeHomeStateMachine(this);
        stateMachine.sendMessage(stateMachine.obtainMessage(HomeStateMachine.MSG_HOME_INIT));
    }

    void showIdle(RocketVPNUser user, MapLocation actualLocation) {
        // Set first, so onRestart and startWithStoredUser treat the screen as loaded from here on.
        shownUsername = user.getUsername();
        // The server answers without the password; the stored one stays.
        RocketVPNUser loggedUser = UserManager.getInstance().getLoggedUser();
        // Copies the password and login flag from the stored user before storing the newly loaded
        // one, so neither is lost.
        user.setPassword(loggedUser.getPassword());
        user.setLoggedIn(loggedUser.isLoggedIn());
        UserManager.storeUser(user);

        // The spinner fades out over 300 ms. HideSpinnerAnimatorListener runs at the end of the
        // fade.
        loadingSpinnerView.animate().alpha(0).setDuration(300).setListener(new HideSpinnerAnimatorListener(this));

        // Visibility follows two flags. For example, an anonymous free user sees both
        // get-unlimited banners, login, upgrade and the bandwidth card. A premium account sees
        // none of these but does see purchase-more-time.
        boolean anonymous = UserManager.isAnonUser(user.getUsername());
        findViewById(R.id.activity_home_txtGetUnlimitedTop).setVisibility(anonymous ? View.VISIBLE : View.GONE);
        findViewById(R.id.activity_home_txtGetUnlimitedNow).setVisibility(user.isPremium() ? View.GONE : View.VISIBLE);
        findViewById(R.id.menu_login).setVisibility(anonymous ? View.VISIBLE : View.GONE);
        findViewById(R.id.menu_upgrade).setVisibility(user.isPremium() ? View.GONE : View.VISIBLE);
        findViewById(R.id.menu_purchase_more_time).setVisibility(user.isPremium() ? View.VISIBLE : View.GONE);
        bandwidthCard.setVisibility(user.isPremium() ? View.GONE : View.VISIBLE);
        if (!user.isPremium()) {
            bandwidthCard.setData(UserManager.getUsedBandwidth());
            // Reminders come after some days without use, counted from this start.
            NotificationsAlarmReceiver.setUpIdleNotificationAlarm(this);
        } else {
            NotificationsAlarmReceiver.cancelIdleNotificationAlarm(this);
        }

        // Cards are built only on the first showIdle. A restart through startWithStoredUser reuses
        // them, so no card is added twice and no listener is set twice.
        if (cardsContainer.getChildCount() == 0) {
            for (Map.Entry<String, View> card : CardsManager.getOrderedCardViews(this, false).entrySet()) {
                View view = card.getValue();
                if (view instanceof LocationCard) {
                    locationCard = (LocationCard) view;
                    locationCard.setListener(this);
                } else if (view instanceof LauncherCard) {
                    launcherCard = (LauncherCard) view;
                    launcherCard.setListener(this);
                } else if (view instanceof BrowserCard) {
                    browserCard = (BrowserCard) view;
                    browserCard.setListener(this);
                } else if (view instanceof NativeAdCard) {
                    // Shown once an ad has loaded.
                    view.setVisibility(View.GONE);
                    ((NativeAdCard) view).loadNativeAds(this);
                }
                // Each card is added in the order CardsManager returns, including the hidden ad
                // card; onAdLoaded shows it later.
                cardsContainer.addView(view);
            }
            // The disclaimer goes in at index 0 of the parent that holds the placeholder, so it
            // sits above its siblings.
            if (CardsManager.showEuropeanDisclaimerView()) {
                ((LinearLayout) findViewById(R.id.activity_home_flyEuropeDisclaimer).getParent()).addView(new EuropeDisclaimerView(this), 0);
            }
        }

        statusCard.setActualLocation(actualLocation);
        // This assumes the ordered cards held a LocationCard. Otherwise locationCard would be null
        // here.
        locationCard.setActualLocation(actualLocation);
        statusCard.setVPN(sIsVPNEnabled);
        locationCard.setVPN(sIsVPNEnabled);

        // When auto-connect is on and the VPN is off, the servers are requested twice: one
        // listener refreshes the views and the other connects.
        VPNManager.loadServers(false, new ServersLoadedListener(this));
        if (UserManager.getAutoConnect() && !sIsVPNEnabled) {
            VPNManager.loadServers(false, new ConnectOnServersLoadedListener(this));
        }

        if (!UserManager.getAreAppPreset()) {
            // Runs only until the preset flag is stored. The callback sets the flag and refreshes
            // the starred apps on the launcher card.
            UserManager.presetApp(new UserManager.onLauncherAppsPresetedListener() {
                @Override
                public void onLauncherAppsPreseted() {
                    UserManager.setAppPreset(true);
                    launcherCard.refreshStarredApps();
                }
            });
        }

        // A new RatingTimer starts on every showIdle.
        new RatingTimer(this).start();
    }

    /**
     * The device's own location: its last known position and the place a geocoder gives for it.
     * Null when the app may not read the location or none is known.
     */
    private MapLocation findActualLocation() {
        try {
            // Uses the last known network position; no new fix is requested, so the result may be
            // null.
            Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // Asks for at most one address. The Geocoder may throw IOException when it cannot
                // reach its service.
                List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // Builds the location from the first address's locality and country name, with
                    // the latitude and longitude turned into strings.
                    return new MapLocation(addresses.get(0).getLocality(), addresses.get(0).getCountryName(),
                            String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                }
            }
        } catch (SecurityException | IOException e) {
            // SecurityException comes when the app lacks location permission. Either failure
            // leaves the result null.
            Log.d(TAG, "actual location not available: " + e.getMessage());
        }
        return null;
    }

    // endregion

    // region connection

    void connectVpn() {
        // A user out of bandwidth is sent to the store instead. With no current server, the call
        // does nothing at all.
        if (UserManager.isBandwidthExceeded()) {
            startActivity(WebStoreActivity.getIntent(this, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
        } else if (VPNManager.getCurrentServer() != null) {
            // Set before the refresh, so views that call isConnecting already see the attempt.
            connecting = true;
            updateServerViews(this);
            startActivityForResult(new Intent(this, ConnectionActivity.class), REQUEST_CONNECT);
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }

    void disconnectVpn() {
        startActivityForResult(new Intent(this, DisconnectionActivity.class), REQUEST_DISCONNECT);
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "AFConnection service is connected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "AFConnection service is disconnected " + cause);
    }

    @Override
    public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState state) {
        connectionState = state;
        // Both flags are derived from the one state. For example, CONNECTING gives sIsVPNEnabled
        // false and connecting true.
        sIsVPNEnabled = state == AFConnectionService.VPNConnectionState.CONNECTED;
        connecting = state == AFConnectionService.VPNConnectionState.CONNECTING;
        connectButton.setText(sIsVPNEnabled ? R.string.disconnect : R.string.connect);
        connectButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(
                sIsVPNEnabled ? R.color.rocketvpn_red : R.color.rocketvpn_green)));

        // CONNECTING is a passing state. Only settled states are stored on the user and pushed to
        // the cards. locationCard can still be null if the callback comes before showIdle has
        // built the cards.
        if (state != AFConnectionService.VPNConnectionState.CONNECTING) {
            RocketVPNUser loggedUser = UserManager.getInstance().getLoggedUser();
            loggedUser.setConnected(sIsVPNEnabled);
            UserManager.storeUser(loggedUser);
            // Watching runs only for a connected free user. For example, a premium user connecting
            // passes false, which stops any check still running.
            watchBandwidth(sIsVPNEnabled && !loggedUser.isPremium());

            ServerItem server = VPNManager.getCurrentServer();
            if (sIsVPNEnabled && server != null) {
                // Only a live connection to a known server becomes the last server and the virtual
                // location shown on the cards.
                UserManager.setLastServer(server);
                statusCard.setVirtualLocation(server);
                if (locationCard != null) {
                    locationCard.setVirtualLocation(server);
                }
            }
            statusCard.setVPN(sIsVPNEnabled);
            if (locationCard != null) {
                locationCard.setVPN(sIsVPNEnabled);
            }
        }

        // A pending launcher app opens as soon as the connection is up. Otherwise a reconnect set
        // by chooseServer connects to the new server once the old connection is down. For example,
        // choosing Germany while connected sets reconnectPending and disconnects, and this
        // NOT_CONNECTED callback then calls connectVpn.
        if (sIsVPNEnabled && pendingLauncherApp != null) {
            launchPackage(pendingLauncherApp.getPackageName());
            pendingLauncherApp = null;
        } else if (state == AFConnectionService.VPNConnectionState.NOT_CONNECTED && reconnectPending) {
            reconnectPending = false;
            connectVpn();
        }
        // The refresh comes last, so the lists and the status card see every field updated above.
        updateServerViews(this);
    }

    /**
     * While a free user is connected, the backend (BandwidthIntentService) and the session's own
     * traffic (BandwidthLocalCheck) are watched for the bandwidth left.
     */
    private void watchBandwidth(boolean watch) {
        // The static active flag stops a second start while a check is running, and stops the
        // service and check only when one is active.
        if (watch && !BandwidthLocalCheck.isBandwidthLocalCheckActive()) {
            BandwidthIntentService.startBandwidthIntentService(this);
            bandwidthLocalCheck.setBandwidthLocalCheckListener(this);
            bandwidthLocalCheck.startBandwidthCheck();
        } else if (!watch && BandwidthLocalCheck.isBandwidthLocalCheckActive()) {
            BandwidthIntentService.stopBandwidthIntentService(this);
            bandwidthLocalCheck.stopBandwidthCheck();
        }
    }

    /**
     * The bandwidth left: the account's, less what this session has used.
     */
    @Override
    public double onBandwidthCheck() {
        AFConnectionService.TrafficStats stats = vpnService.getTrafficStats();
        // Subtracts the stored used amount and this session's traffic from the account total. For
        // example, total 500, used 300, in 120 and out 30 leaves 50.
        return UserManager.getTotalBandwidth() - UserManager.getUsedBandwidth() - stats.getBytesIn() - stats.getBytesOut();
    }

    @Override
    public void onBandwidthRunOut() {
        // The check may call back off the UI thread. Stopping the watch, disconnecting and the
        // dialog are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchBandwidth(false);
                // Stops the watch before disconnecting, so the check is already off when the state
                // callback then calls watchBandwidth(false) again.
                vpnService.disconnect();
                showUpgradeDialog();
            }
        });
    }

    @Override
    public void onVPNPermissionRequested() {
        Log.d(TAG, "Requested permission for Android");
    }

    @Override
    public void onVPNPermissionGranted(boolean granted) {
        Log.d(TAG, "Request result of vpn permission: " + granted);
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT:
                if (resultCode == ConnectionActivity.RESULT_NOT_CONNECTED) {
                    // A failed connect clears the pending app so that it does not open on some
                    // later, unrelated connection.
                    connecting = false;
                    pendingLauncherApp = null;
                    updateServerViews(this);
                    Toast.makeText(this, R.string.connection_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_LOCATIONS:
                if (resultCode == LocationsActivity.RESULT_LOCATION && data != null) {
                    // The result carries only a country code, so the server item holds just that
                    // country.
                    ServerItem server = new ServerItem();
                    server.setCountry(data.getStringExtra(LocationsActivity.EXTRA_CHOOSEN_LOCATION));
                    chooseServer(server);
                }
                break;
            case REQUEST_LAUNCHER_APP:
            case REQUEST_LAUNCHER_LOCATION:
                if (resultCode == RESULT_OK) {
                    launcherCard.refreshStarredApps();
                }
                break;
            case REQUEST_EXTERNAL_URL_LOCATION:
                // externalUrlSheet is null once its sheet is gone, so a picker result for a closed
                // sheet is dropped.
                if (resultCode == RESULT_OK && data != null && externalUrlSheet != null) {
                    String countryCode = data.getStringExtra("result_country_code");
                    externalUrlSheet.setCountryCode(countryCode);
                    externalUrlSheet.setCountry(VPNManager.getCountryName(countryCode));
                    externalUrlSheet.setFlag(countryCode);
                }
                break;
            case REQUEST_FAVORITES:
            case REQUEST_HISTORY:
                if (resultCode == RESULT_OK && data != null) {
                    // The result key depends on which list answered: favorite_url for favorites,
                    // history_url for history.
                    String url = data.getStringExtra(requestCode == REQUEST_FAVORITES ? "favorite_url" : "history_url");
                    startActivity(BrowserActivity.getIntent(this, connectionState, true, currentCountry(), url));
                }
                break;
            case REQUEST_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    startWithStoredUser();
                }
                break;
        }
    }

    /**
     * Makes the server the current one; a connection goes over to it.
     */
    void chooseServer(ServerItem server) {
        // The new server is stored before any reconnect, so connectVpn, run from the NOT_CONNECTED
        // callback, uses it.
        VPNManager.setCurrentServer(server);
        UserManager.setLastServer(server);
        locationText.setText(VPNManager.getCountryName(server));
        if (browserCard != null) {
            browserCard.refreshBrowserCard();
        }
        // Only a settled connection is moved. While CONNECTING or NOT_CONNECTED the choice just
        // takes effect for the next connect.
        if (connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
            reconnectPending = true;
            vpnService.disconnect();
        }
        updateServerViews(this);
    }

    private String currentCountry() {
        ServerItem server = VPNManager.getCurrentServer();
        return server == null ? null : server.getCountry();
    }

    // endregion

    // region locations

    void showQuickLocations() {
        // Toggles the list: a visible list is hidden and a hidden one is shown.
        quickLocationsList.setVisibility(quickLocationsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onQuickLocationClick(ServerItem item, int position) {
        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_LOCATION, AnalyticsUtils.ACTION_CLICK, item.getCountry());
        quickLocationsList.setVisibility(View.GONE);
        chooseServer(item);
    }

    @Override
    public void onChangeLocationClicked() {
        // The picker needs the network, so without it only a toast shows.
        if (!networkConnected) {
            showNoInternetToast();
        } else {
            startActivityForResult(LocationsActivity.getIntent(this, sIsVPNEnabled), REQUEST_LOCATIONS);
        }
    }

    @Override
    public void onUpgradeToUnlimitedClicked() {
        startActivity(WebStoreActivity.getIntent(this, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
    }

    @Override
    public void onAdLoaded() {
        // Every ad card in the container becomes visible once an ad loads; showIdle hid them when
        // they were added.
        for (int i = 0; i < cardsContainer.getChildCount(); i++) {
            if (cardsContainer.getChildAt(i) instanceof NativeAdCard) {
                cardsContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    // endregion

    // region launcher

    @Override
    public void onAppClicked(LauncherApp.App app, int origin, View v) {
        connectLauncherApp(this, app);
    }

    @Override
    public void onAppLongClicked(LauncherApp.App app, int origin, View v) {
        // An empty slot gets no sheet.
        if (app.isEmpty()) {
            return;
        }
        LauncherBottomSheet sheet = (LauncherBottomSheet) getLayoutInflater().inflate(
                R.layout.launcher_bottom_sheet, bottomSheetLayout, false);
        sheet.setApp(app);
        sheet.setListener(new LauncherSheetActionListener(this, v));
        bottomSheetLayout.showWithSheetView(sheet);
    }

    @Override
    public void onAddLauncherClicked(int position) {
        Intent intent = new Intent(this, LauncherAppActivity.class);
        intent.putExtra(LauncherAppActivity.EXTRA_POSITION, position);
        startActivityForResult(intent, REQUEST_LAUNCHER_APP);
    }

    @Override
    public void onAppLauncherLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    }

    void launchPackage(String packageName) {
        // A null package, or one with no launch intent, opens nothing.
        Intent launchIntent = packageName == null ? null : getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
        }
    }

    /**
     * Opens the app through its country: at once when already connected there, else after
     * connecting (or reconnecting) to it. Preset apps ("N/A") use the current server.
     */
    static void connectLauncherApp(HomeActivity activity, LauncherApp.App app) {
        // For example, an app set to "US" while connected to US opens at once. While connected to
        // DE it becomes pending, chooseServer disconnects to reconnect, and
        // onVPNConnectionStateChanged opens it once connected. When not connected, an "N/A" app is
        // pending on the current server and connectVpn starts.
        activity.bottomSheetLayout.dismissSheet();
        String countryCode = app.getCountryCode();
        // A null or "N/A" country means the app uses whatever server is current.
        boolean anyCountry = countryCode == null || "N/A".equalsIgnoreCase(countryCode);
        if (sIsVPNEnabled && (anyCountry || countryCode.equals(activity.currentCountry()))) {
            activity.launchPackage(app.getPackageName());
            return;
        }
        activity.pendingLauncherApp = app;
        if (!anyCountry) {
            ServerItem server = new ServerItem();
            server.setCountry(countryCode);
            activity.chooseServer(server);
        }
        // When already connected, chooseServer's reconnect does the work, so connectVpn runs only
        // from the disconnected state.
        if (!sIsVPNEnabled) {
            activity.connectVpn();
        }
    }

    static void updateLauncherApp(HomeActivity activity, LauncherApp.App app) {
        activity.bottomSheetLayout.dismissSheet();
        // Starts the location picker with the app's package and current country; a RESULT_OK
        // answer refreshes the starred apps.
        Intent intent = new Intent(activity, LauncherLocationActivity.class);
        intent.putExtra(LauncherLocationActivity.EXTRA_PACKAGE_NAME, app.getPackageName());
        intent.putExtra(LauncherLocationActivity.EXTRA_COUNTRY_CODE, app.getCountryCode());
        activity.startActivityForResult(intent, REQUEST_LAUNCHER_LOCATION);
    }

    static void deleteLauncherApp(HomeActivity activity, LauncherApp.App app) {
        new AlertDialog.Builder(activity)
                .setTitle(app.getName())
                .setMessage(activity.getString(R.string.delete_launcher_app_message))
                .setPositiveButton(activity.getString(R.string.delete), new DeleteLauncherAppDialogListener(activity, app))
                .setNegativeButton(activity.getString(R.string.cancel), new NoOpDialogClickListener(activity))
                .create().show();
    }

    // endregion

    // region browser

    @Override
    public void onBrowserFavoriteClicked() {
        startActivityForResult(new Intent(this, FavoriteListActivity.class), REQUEST_FAVORITES);
    }

    @Override
    public void onBrowserSearchClicked(View anchorView) {
        startActivity(BrowserActivity.getIntent(this, connectionState, true, currentCountry()));
    }

    @Override
    public void onBrowserLocationClicked(View anchorView) {
        browserQuickLocations.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBrowserHistoryClicked() {
        startActivityForResult(new Intent(this, BrowserHistoryActivity.class), REQUEST_HISTORY);
    }

    @Override
    public void onBrowserQuickLocationItemClick(ServerItem server, int pos) {
        hideBrowserQuickLocations();
        // True only when connected and the chosen country is the current one.
        boolean sameServer = sIsVPNEnabled && server.getCountry().equals(currentCountry());
        startActivity(BrowserActivity.getIntent(this, connectionState, sameServer, server.getCountry()));
    }

    void hideBrowserQuickLocations() {
        browserQuickLocations.setVisibility(View.GONE);
    }

    static void connectExternalUrl(HomeActivity activity, String countryCode, String url) {
        activity.bottomSheetLayout.dismissSheet();
        // A null country never counts as the same server.
        boolean sameServer = sIsVPNEnabled && countryCode != null && countryCode.equals(activity.currentCountry());
        activity.startActivity(BrowserActivity.getIntent(activity, activity.connectionState, sameServer, countryCode, url));
    }

    static void openLocationPicker(HomeActivity activity) {
        Intent intent = new Intent(activity, ExternalUrlLocationActivity.class);
        // The picker starts from the current server's country, which is null when no server is
        // chosen.
        intent.putExtra(ExternalUrlLocationActivity.EXTRA_COUNTRY_CODE, activity.currentCountry());
        activity.startActivityForResult(intent, REQUEST_EXTERNAL_URL_LOCATION);
    }

    static void onBottomSheetStateChanged(HomeActivity activity) {
        // Clears the reference once no sheet shows, so onActivityResult drops a location result
        // for a closed link sheet.
        if (!activity.bottomSheetLayout.isSheetShowing()) {
            activity.externalUrlSheet = null;
        }
    }

    // endregion

    // region drawer

    static void closeDrawer(HomeActivity activity) {
        new DrawerCloseTimer(activity).start();
    }

    /**
     * The settings (auto-connect, data settings) live in the drawer.
     */
    static void openSettings(HomeActivity activity) {
        activity.drawerLayout.openDrawer(Gravity.END);
    }

    void sendFeedback() {
        // A mailto address, so only mail apps answer the SENDTO intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        startChooserOrToast(intent);
    }

    void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, storePageUrl()));
        startChooserOrToast(intent);
    }

    void sendLove() {
        try {
            // Tries the store app's market scheme first and falls back to the web page when no app
            // handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePageUrl())));
        }
    }

    private String storePageUrl() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    private void startChooserOrToast(Intent intent) {
        try {
            // When no app can take the intent, a toast shows instead of a crash.
            startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_default, Toast.LENGTH_SHORT).show();
        }
    }

    void showNoInternetToast() {
        Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screen closes right after (ForceUpdateCompleteListener), so the notice is a toast over
     * the store page.
     */
    static void showForceUpdateDialog(HomeActivity activity) {
        // The application context lets the toast outlive this activity.
        Toast.makeText(activity.getApplicationContext(), R.string.force_update_message, Toast.LENGTH_LONG).show();
        activity.sendLove();
    }

    static void disconnectForUpdate(HomeActivity activity) {
        // Disconnects unless the service already reports NOT_CONNECTED, which also covers a
        // connection still being made.
        if (activity.connectionState != AFConnectionService.VPNConnectionState.NOT_CONNECTED) {
            activity.vpnService.disconnect();
        }
    }

    // endregion

    /**
     * Both quick-location lists mark the current server, and the status card shows the state; a
     * link waiting for a server gets its sheet.
     */
    static void updateServerViews(HomeActivity activity) {
        // Called after a connect starts, a state change, a server choice and a failed connect. The
        // external-link check at the end lets a link that was waiting for servers show its sheet.
        activity.quickLocationsAdapter.notifyDataSetChanged();
        activity.browserQuickLocationAdapter.notifyDataSetChanged();
        activity.statusCard.setVPN(sIsVPNEnabled);
        activity.showExternalUrlSheet();
    }
}
