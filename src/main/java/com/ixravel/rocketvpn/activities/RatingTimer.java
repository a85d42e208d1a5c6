/*
 * One-shot delay for the rating flow. The interval equals the duration, so onTick stays empty and
 * all the work runs in onFinish, with the held activity as the context.
 */
package com.ixravel.rocketvpn.activities;

import android.os.CountDownTimer;

import com.ixravel.rocketvpn.utils.RatingUtils;

// starts the rating mechanism 200 ms after the timer is started
final class RatingTimer extends CountDownTimer {
    final HomeActivity homeActivity;

    RatingTimer(HomeActivity activity) {
        super(200, 200);
        homeActivity = activity;

    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        RatingUtils.startRatingMechanism(homeActivity);
    }
}
