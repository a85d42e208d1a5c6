/*
 * Handles a tap on the account-and-support menu entry. It logs an analytics event and a
 * Crashlytics breadcrumb, opens AccountAndSupportActivity for a result, and then closes the drawer
 * through HomeActivity.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class AccountClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    AccountClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsUtils.sendEvent("main_menu",
                "click", "account_and_support");
        // This overwrites the same last_UI_action key that the other listeners set, so a crash
        // report carries only the most recent action.
        Crashlytics.setString("last_UI_action", "action_account_and_support");
        Intent intent = new Intent(homeActivity, AccountAndSupportActivity.class);
        // REQUEST_ACCOUNT lets the activity tell this result apart in onActivityResult.
        homeActivity.startActivityForResult(intent, HomeActivity.REQUEST_ACCOUNT);
        HomeActivity.closeDrawer(homeActivity);
    }
}
