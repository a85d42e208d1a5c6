/*
 * Returning true from onTouch stops the view's own onTouchEvent from running, so taps and scrolls
 * on the view it is attached to have no effect.
 */
package com.ixravel.rocketvpn.activities;

import android.view.MotionEvent;
import android.view.View;

// consumes all touch events
final class BrowserTouchListener implements View.OnTouchListener {
    final HomeActivity homeActivity;

    BrowserTouchListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
