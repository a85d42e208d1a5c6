/*
 * Logs a send-love tap from the main menu, then calls HomeActivity.sendLove; it sets no
 * Crashlytics breadcrumb and leaves the drawer as it is.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class SendLoveClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    SendLoveClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent("main_menu",
                "click", "send_love");
        homeActivity.sendLove();
    }
}
