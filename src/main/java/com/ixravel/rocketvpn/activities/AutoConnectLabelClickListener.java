/*
 * Makes a tap on the auto-connect label toggle the switch, so the label works like part of the
 * control.
 */
package com.ixravel.rocketvpn.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.ixravel.rocketvpn.managers.UserManager;

final class AutoConnectLabelClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final SwitchCompat switchCompat;

    AutoConnectLabelClickListener(HomeActivity activity, SwitchCompat switchComp) {
        homeActivity = activity;
        switchCompat = switchComp;
    }

    @Override
    public final void onClick(View view) {
        // The new state comes from the saved setting in UserManager, not from the switch's
        // displayed state, so the switch is set to the opposite of what is stored.
        switchCompat.setChecked(!UserManager.getAutoConnect());
    }
}
