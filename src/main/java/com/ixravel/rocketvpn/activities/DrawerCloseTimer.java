/*
 * Closes the end-side drawer once, 300 ms after the timer starts. Because the interval equals the
 * duration, onTick is left empty and onFinish does the closing.
 */
package com.ixravel.rocketvpn.activities;

import android.os.CountDownTimer;
import android.view.Gravity;

final class DrawerCloseTimer extends CountDownTimer {
    final HomeActivity homeActivity;

    DrawerCloseTimer(HomeActivity activity) {
        super(300, 300);
        homeActivity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        homeActivity.drawerLayout.closeDrawer(Gravity.END);
    }
}
