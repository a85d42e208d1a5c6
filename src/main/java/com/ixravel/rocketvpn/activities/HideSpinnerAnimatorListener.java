/*
 * Removes the loading spinner only when its animation ends, so the animation plays out fully
 * before the view turns GONE and stops taking layout space.
 */
package com.ixravel.rocketvpn.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideSpinnerAnimatorListener extends AnimatorListenerAdapter {
    final HomeActivity homeActivity;

    HideSpinnerAnimatorListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        homeActivity.loadingSpinnerView.setVisibility(View.GONE);
    }
}
