/*
 * Starts the login screen from the drawer and closes the drawer afterwards. Network state is
 * checked before the permission request, so an offline tap only shows a toast and never asks for
 * permission.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.managers.PermissionManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class LogInClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    LogInClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!homeActivity.networkConnected) {
            homeActivity.showNoInternetToast();
        } else if (PermissionManager.requestPermission(homeActivity, 103)) {
            // Analytics and the Crashlytics note are sent only after the permission check passes,
            // so blocked taps are never counted.
            AnalyticsUtils.sendEvent("main_menu",
                    "click", "log_in");
            Crashlytics.setString("last_UI_action", "log_in");
            homeActivity.startActivity(new Intent(homeActivity, LoginActivity.class));
            HomeActivity.closeDrawer(homeActivity);
        }
    }
}
