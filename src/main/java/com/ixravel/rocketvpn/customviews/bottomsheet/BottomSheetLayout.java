package com.ixravel.rocketvpn.customviews.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the screen's content as its first child and shows one sheet view at a time over it: a dim
 * overlay covers the content (a tap on it dismisses the sheet) and the sheet sits at the bottom,
 * full width and as high as it wraps.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final String TAG = BottomSheetLayout.class.getSimpleName();

    public enum State {
        HIDDEN,
        EXPANDED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private final CopyOnWriteArrayList<OnSheetStateChangeListener> onSheetStateChangeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnSheetDismissedListener> onSheetDismissedListeners = new CopyOnWriteArrayList<>();

    private State state = State.HIDDEN;
    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the given view as the sheet; a sheet already showing is dismissed first.
     */
    public void showWithSheetView(View sheetView) {
        if (isSheetShowing()) {
            dismissSheet();
        }

        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(BaseViewTransformer.MAX_DIM_ALPHA);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Clickable, so a tap on a blank part of the sheet stays on it and does not reach the dim.
        sheetView.setClickable(true);
        this.sheetView = sheetView;
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        Log.d(TAG, "showWithSheetView");
        setState(State.EXPANDED);
    }

    /**
     * Removes the sheet and the dim; does nothing when no sheet shows.
     */
    public void dismissSheet() {
        if (!isSheetShowing()) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;

        Log.d(TAG, "dismissSheet");
        setState(State.HIDDEN);
        for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
            listener.onDismissed(this);
        }
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public State getState() {
        return state;
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        onSheetStateChangeListeners.add(listener);
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    private void setState(State state) {
        this.state = state;
        for (OnSheetStateChangeListener listener : onSheetStateChangeListeners) {
            listener.onSheetStateChanged(state);
        }
    }
}
