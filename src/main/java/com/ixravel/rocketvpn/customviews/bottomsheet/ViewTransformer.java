package com.ixravel.rocketvpn.customviews.bottomsheet;

import android.view.View;

/**
 * Controls how a view is transformed while the bottom sheet is dragged.
 */
public interface ViewTransformer {
    /**
     * Transforms the view based on the dragTop
     * @param dragTop The distance the view is dragging from the top of the view
     * @param minPeek the minimum peek distance of the sheet
     * @param currentTop the current top of the sheet
     * @param parent   the parent BottomSheetLayout
     * @param view     the view to transform
     */
    void transformView(float dragTop, float minPeek, float currentTop,
                       BottomSheetLayout parent, View view);

    /**
     * Gets the alpha (0-1) of the dimmed overlay
     *
     * @param dragTop The distance the view is dragging from the top of the view
     * @param minPeek the minimum peek distance of the sheet
     * @param currentTop the current top of the sheet
     * @param parent   the parent BottomSheetLayout
     * @param dimmedView     the view of the dimmed overlay
     * @return The alpha (0-1) to set the view to
     */
    float getDimAlpha(float dragTop, float minPeek, float currentTop,
                      BottomSheetLayout parent, View dimmedView);
}
