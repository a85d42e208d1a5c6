/*
 * Logs a get-unlimited-now tap and opens the web store's server products view, with no network,
 * permission, or user-type check first.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class UnlimitedNowClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    UnlimitedNowClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent("home", "click", "get_unlimited_now");
        homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
    }
}
