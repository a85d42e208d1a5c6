/*
 * Logs the share tap as an analytics event and as the last UI action in Crashlytics, then calls
 * HomeActivity.shareApp; the drawer is left open.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class ShareClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    ShareClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent("main_menu",
                "click", "share_rocket");
        Crashlytics.setString("last_UI_action", "share_rocket_vpn");
        homeActivity.shareApp();
    }
}
