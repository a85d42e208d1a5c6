/*
 * Opens the FAQ screen from the menu after logging a click, then closes the drawer. Unlike the
 * account entry, FaqActivity is started without a request code, so no result comes back.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.view.View;

import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class FaqClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    FaqClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent(
                "menu",
                "click",
                "FAQ");
        homeActivity.startActivity(new Intent(homeActivity, FaqActivity.class));
        HomeActivity.closeDrawer(homeActivity);
    }
}
