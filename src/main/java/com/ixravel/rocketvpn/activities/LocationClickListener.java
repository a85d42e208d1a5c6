/*
 * Opens the quick-location list once requestPermission returns true and the network is up. When
 * offline it shows a toast instead, and when requestPermission returns false nothing happens.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.ixravel.rocketvpn.managers.PermissionManager;

final class LocationClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    LocationClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (PermissionManager.requestPermission(homeActivity, 107)) {
            if (!homeActivity.networkConnected) {
                homeActivity.showNoInternetToast();
            } else {
                homeActivity.showQuickLocations();
            }
        }
    }
}
