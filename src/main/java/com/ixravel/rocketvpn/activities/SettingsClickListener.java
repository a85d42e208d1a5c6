/*
 * Opens settings through HomeActivity's static openSettings helper, passing the activity; no
 * analytics or drawer handling happens here.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    SettingsClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity.openSettings(homeActivity);
    }
}
