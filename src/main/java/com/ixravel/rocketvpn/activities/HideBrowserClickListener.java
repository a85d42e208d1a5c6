/*
 * Hides the browser quick-locations list when its view is tapped, leaving all the work to
 * HomeActivity.hideBrowserQuickLocations.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

final class HideBrowserClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    HideBrowserClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        homeActivity.hideBrowserQuickLocations();
    }
}
