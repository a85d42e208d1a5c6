/*
 * Whenever the auto-connect switch changes, its new checked state is written straight to
 * UserManager, whether the user flipped it or code called setChecked with a different value.
 */
package com.ixravel.rocketvpn.activities;

import android.widget.CompoundButton;

import com.ixravel.rocketvpn.managers.UserManager;

final class AutoConnectCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final HomeActivity homeActivity;

    AutoConnectCheckedListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserManager.setAutoConnect(isChecked);
    }
}
