package com.ixravel.rocketvpn.customviews.bottomsheet;

/**
 * Listener notified when a bottom sheet is dismissed.
 */
public interface OnSheetDismissedListener {

    /**
     * Called when the sheet of the given layout has been dismissed.
     *
     * @param bottomSheetLayout the bottom sheet layout
     */
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
