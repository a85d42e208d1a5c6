/*
 * Logs the give-feedback tap to analytics and records it as the last UI action in Crashlytics,
 * then hands off to HomeActivity.sendFeedback; the drawer is not closed here.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class FeedbackClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    FeedbackClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent("main_menu",
                "click", "give_feedback");
        Crashlytics.setString("last_UI_action", "give_us_feedback");
        homeActivity.sendFeedback();
    }
}
