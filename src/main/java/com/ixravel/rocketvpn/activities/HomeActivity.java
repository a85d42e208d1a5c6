package com.ixravel.rocketvpn.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.pojo.ServerItem;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixravel.rocketvpn.adapters.BrowserQuickLocationAdapter;
import com.ixravel.rocketvpn.adapters.QuickLocationsAdapter;
import com.ixravel.rocketvpn.customviews.bottomsheet.BottomSheetLayout;
import com.ixravel.rocketvpn.customviews.cards.BrowserCard;
import com.ixravel.rocketvpn.customviews.cards.LauncherCard;
import com.ixravel.rocketvpn.customviews.cards.LocationCard;
import com.ixravel.rocketvpn.customviews.cards.StatusCard;
import com.ixravel.rocketvpn.entities.LauncherApp;

import java.util.ArrayList;

/**
 * The home screen (skeleton while the screen is being written).
 */
public class HomeActivity extends AppCompatActivity {

    public static boolean sIsVPNEnabled = false;

    DrawerLayout drawerLayout;
    BottomSheetLayout bottomSheetLayout;
    View scrollView;
    View loadingSpinnerView;
    AFConnectionService.VPNConnectionState connectionState = AFConnectionService.VPNConnectionState.NOT_CONNECTED;
    PublisherInterstitialAd interstitialAd;
    String mPackageName;
    boolean networkConnected = true;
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

    void connectVpn() {
    }

    void sendFeedback() {
    }

    void sendLove() {
    }

    void shareApp() {
    }

    void showNoInternetToast() {
    }

    void showQuickLocations() {
    }

    void hideBrowserQuickLocations() {
    }

    static void closeDrawer(HomeActivity activity) {
    }

    static void connectExternalUrl(HomeActivity activity, String countryCode, String url) {
    }

    static void openLocationPicker(HomeActivity activity) {
    }

    static void showForceUpdateDialog(HomeActivity activity) {
    }

    static void disconnectForUpdate(HomeActivity activity) {
    }

    static void connectLauncherApp(HomeActivity activity, LauncherApp.App app) {
    }

    static void updateLauncherApp(HomeActivity activity, LauncherApp.App app) {
    }

    static void deleteLauncherApp(HomeActivity activity, LauncherApp.App app) {
    }

    static void openSettings(HomeActivity activity) {
    }

    static void onBottomSheetStateChanged(HomeActivity activity) {
    }

    static void updateServerViews(HomeActivity activity) {
    }
}
