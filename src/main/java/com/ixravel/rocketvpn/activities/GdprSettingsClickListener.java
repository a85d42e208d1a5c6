/*
 * Opens the GDPR data settings screen through that activity's own static starter, passing
 * HomeActivity as the launching context.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

final class GdprSettingsClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    GdprSettingsClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        GDPRDataSetingsActivity.startActivity(homeActivity);
    }
}
