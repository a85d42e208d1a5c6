/*
 * Sends the user from the drawer to the web store's server products view. When online, it logs the
 * tap to analytics and Crashlytics and closes the drawer; when offline, it only shows the
 * no-internet toast. No permission request comes first, unlike the upgrade entry.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class PurchaseMoreTimeClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    PurchaseMoreTimeClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!homeActivity.networkConnected) {
            homeActivity.showNoInternetToast();
        } else {
            AnalyticsUtils.sendEvent("main_menu",
                    "click", "purchase_more_time");
            Crashlytics.setString("last_UI_action", "purchase_more_time");
            homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
            HomeActivity.closeDrawer(homeActivity);
        }
    }
}
