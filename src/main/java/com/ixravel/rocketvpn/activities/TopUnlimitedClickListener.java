/*
 * Opens the web store from the top unlimited banner, but only for an anonymous user, judged from
 * the logged-in user's username. For any other user the tap does nothing, not even logging
 * analytics.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class TopUnlimitedClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    TopUnlimitedClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (UserManager.isAnonUser(UserManager.getInstance().getLoggedUser().getUsername())) {
            AnalyticsUtils.sendEvent("home", "click", "get_unlimited_top");
            homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
        }
    }
}
