/*
 * Routes the external-URL bottom sheet's actions back into HomeActivity: connecting for a URL and
 * country, dismissing the sheet, or opening the location picker after logging an analytics event.
 */
package com.ixravel.rocketvpn.activities;

import com.ixravel.rocketvpn.customviews.bottomsheet.ExternalUrlBottomSheet;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class ExternalUrlSheetActionListener implements ExternalUrlBottomSheet.ExternalUrlBottomSheetActionListener {
    final HomeActivity homeActivity;

    ExternalUrlSheetActionListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onConnectToVpn(String url, String countryCode) {
        // The URL and the chosen country code pass through unchanged; HomeActivity's static helper
        // performs the connection.
        HomeActivity.connectExternalUrl(homeActivity, url, countryCode);
    }

    @Override
    public final void onCloseBottomSheet() {
        homeActivity.bottomSheetLayout.dismissSheet();
    }

    @Override
    public final void onUpdateServerLocation() {
        AnalyticsUtils.sendEvent("rocket_browser",
                "external_url",
                "change_location_");
        HomeActivity.openLocationPicker(homeActivity);
    }
}
