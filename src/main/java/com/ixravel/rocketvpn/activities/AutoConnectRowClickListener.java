/*
 * Makes a tap anywhere on the auto-connect row toggle the switch, just as tapping the label does.
 */
package com.ixravel.rocketvpn.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.ixravel.rocketvpn.managers.UserManager;

final class AutoConnectRowClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final SwitchCompat switchCompat;

    AutoConnectRowClickListener(HomeActivity activity, SwitchCompat switchComp) {
        homeActivity = activity;
        switchCompat = switchComp;
    }

    @Override
    public final void onClick(View view) {
        // This reads the stored preference rather than switchCompat.isChecked(), so the row flips
        // whatever UserManager currently holds.
        switchCompat.setChecked(!UserManager.getAutoConnect());
    }
}
