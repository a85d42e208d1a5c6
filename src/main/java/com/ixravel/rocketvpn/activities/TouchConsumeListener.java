/*
 * Returning true means the view's own onTouchEvent never runs, so taps on the view it is attached
 * to never reach its click handling.
 */
package com.ixravel.rocketvpn.activities;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumeListener implements View.OnTouchListener {
    final HomeActivity homeActivity;

    TouchConsumeListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    } // consume event regardless of action event
}
