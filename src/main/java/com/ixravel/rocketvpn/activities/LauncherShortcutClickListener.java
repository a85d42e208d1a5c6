/*
 * Handles a tap on a launcher shortcut shown in a dialog. It builds a minimal app record from the
 * package name and country code. If the VPN is already connected to a server in that country, it
 * opens the app directly or shows an interstitial; otherwise it starts a connection for the app.
 * In every case it logs an analytics event and dismisses the dialog.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.AFConnectionService;

final class LauncherShortcutClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final String packageName;
    final String countryCode;
    final AlertDialog dialog;

    LauncherShortcutClickListener(HomeActivity activity, String packageName, String countryCode,
                                  AlertDialog dialog) {
        homeActivity = activity;
        this.packageName = packageName;
        this.countryCode = countryCode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only the package and country are known here; the null and 0 arguments fill the rest of
        // the record.
        LauncherApp.App app = new LauncherApp.App(packageName, null, null, countryCode, 0);
        // The null checks on the current server and its country guard the equals call. A country
        // mismatch, or any state other than CONNECTED, falls through to connecting.
        if (homeActivity.connectionState == AFConnectionService.VPNConnectionState.CONNECTED
                && VPNManager.getCurrentServer() != null
                && VPNManager.getCurrentServer().getCountry() != null
                && app.getCountryCode().equals(VPNManager.getCurrentServer().getCountry())) {
            if (homeActivity.interstitialAd != null
                    && homeActivity.interstitialAd.isLoaded()) {
                homeActivity.interstitialAd.show();
                // The package name is stored while the ad shows; the app itself is not launched on
                // this path.
                homeActivity.mPackageName = app.getPackageName();
            } else {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity; nothing opens then.
                Intent launchIntent = homeActivity.getPackageManager()
                        .getLaunchIntentForPackage(app.getPackageName());
                if (launchIntent != null) {
                    homeActivity.startActivity(launchIntent);
                }
            }
        } else {
            HomeActivity.connectLauncherApp(homeActivity, app);
        }
        AnalyticsUtils.sendEvent("rocket_launcher",
                "shortcut",
                app.getPackageName() + '_' + app.getCountryCode());
        dialog.dismiss();
    }
}
