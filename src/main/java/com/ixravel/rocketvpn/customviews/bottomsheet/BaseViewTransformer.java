/*
 * Scales the sheet's dim linearly with translation, capped at MAX_DIM_ALPHA.
 */
package com.ixravel.rocketvpn.customviews.bottomsheet;

import android.view.View;

public abstract class BaseViewTransformer implements ViewTransformer {

    public static final float MAX_DIM_ALPHA = 0.7f;

    @Override
    public float getDimAlpha(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View bottomSheet) {
        // For example, translation 150 of max 300 gives 0.5 × 0.7 = 0.35.
        return (translation / maxTranslation) * MAX_DIM_ALPHA;
    }
}
