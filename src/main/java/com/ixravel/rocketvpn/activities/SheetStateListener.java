/*
 * Forwards every bottom sheet state change to HomeActivity's static handler; the state argument is
 * dropped and only the activity is passed on.
 */
package com.ixravel.rocketvpn.activities;

import com.ixravel.rocketvpn.customviews.bottomsheet.BottomSheetLayout;

final class SheetStateListener implements BottomSheetLayout.OnSheetStateChangeListener {
    final HomeActivity homeActivity;

    SheetStateListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onSheetStateChanged(BottomSheetLayout.State state) {
        HomeActivity.onBottomSheetStateChanged(homeActivity);
    }
}
