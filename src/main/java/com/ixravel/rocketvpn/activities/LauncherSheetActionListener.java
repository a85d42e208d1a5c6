/*
 * Carries out the launcher bottom sheet's four actions on a chosen app: connect, create shortcut,
 * update, and delete. Create and delete dismiss the sheet first, while connect and delete also log
 * an analytics event labelled packageName_countryCode.
 */
package com.ixravel.rocketvpn.activities;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.customviews.bottomsheet.LauncherBottomSheet;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class LauncherSheetActionListener
        implements LauncherBottomSheet.LauncherBottomSheetActionListener {
    final HomeActivity homeActivity;
    final View view;

    LauncherSheetActionListener(HomeActivity activity, View view) {
        homeActivity = activity;
        this.view = view;
    }

    @Override
    public final void onConnectApp(LauncherApp.App app) {
        // When bandwidth is exceeded, the store opens instead; no connection is made and no event
        // is logged.
        if (UserManager.isBandwidthExceeded()) {
            homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
        } else {
            HomeActivity.connectLauncherApp(homeActivity, app);

            AnalyticsUtils.sendEvent("rocket_launcher",
                    "connect",
                    app.getPackageName() + '_' + app.getCountryCode());
        }
    }

    @Override
    public final void onCreateShortcut(LauncherApp.App app) {
        homeActivity.bottomSheetLayout.dismissSheet();
        UserManager.createShortcut(app, view);
        // The message joins the app name and the string resource with one space, so an app named
        // Maps gives "Maps" followed by the resource text.
        Snackbar.make(
                homeActivity.scrollView,
                app.getName() + ' ' + homeActivity.getString(R.string.shortcut_created_message),
                Snackbar.LENGTH_LONG)
                .show();
    }

    @Override
    public final void onUpdateApp(LauncherApp.App app) {
        // Updating leaves the sheet open; unlike create and delete, this path never calls
        // dismissSheet.
        HomeActivity.updateLauncherApp(homeActivity, app);
    }

    @Override
    public final void onDeleteApp(LauncherApp.App app) {
        homeActivity.bottomSheetLayout.dismissSheet();
        HomeActivity.deleteLauncherApp(homeActivity, app);
        // The label joins the package name and country code with an underscore, so com.example.app
        // with US gives com.example.app_US.
        AnalyticsUtils.sendEvent("rocket_launcher",
                "delete",
                app.getPackageName() + '_' + app.getCountryCode());
    }
}
