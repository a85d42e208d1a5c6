/*
 * Opens the web store from the drawer's upgrade entry. An offline tap shows a toast and skips the
 * permission request. Online, the store opens only when requestPermission returns true, and the
 * analytics event, the Crashlytics note and the drawer closing all happen only on that path.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.managers.PermissionManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class UpgradeClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    UpgradeClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!homeActivity.networkConnected) {
            homeActivity.showNoInternetToast();
        } else if (PermissionManager.requestPermission(homeActivity, 104)) {
            AnalyticsUtils.sendEvent("main_menu", "click", "upgrade_to_unlimited");
            Crashlytics.setString("last_UI_action", "upgrade_to_unlimited");
            homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
            HomeActivity.closeDrawer(homeActivity);
        }
    }
}
