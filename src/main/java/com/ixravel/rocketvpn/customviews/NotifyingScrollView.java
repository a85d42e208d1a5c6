/*
 * A ScrollView that forwards scroll changes and raw touch events to one optional listener and can
 * report when scrolling has stopped. Stop detection runs only after startScrollerTask. That call
 * records the scroll position, and a posted task compares it 50 ms later. If the position is
 * unchanged, the task reports onScrollStopped; otherwise it saves the new position and checks
 * again.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

	private OnScrollChangedListener scrollChangedListener;

    private int lastScrollY;

    /**
     * Poll interval in milliseconds; a stop is reported no sooner than this after the last
     * movement.
     */
    private int scrollStopDelay = 50;

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {

            int newPosition = getScrollY();
            // If the recorded position is 200 and the current one is 320, the task stores 320 and
            // checks again; if the next check also reads 320, onScrollStopped is called and
            // polling ends.
            if(lastScrollY - newPosition == 0){

                if(scrollChangedListener != null) {
                    scrollChangedListener.onScrollStopped();
                }

            } else {
                lastScrollY = NotifyingScrollView.this.getScrollY();
                postDelayed(scrollerTask, scrollStopDelay);
            }
        }
    };

	public NotifyingScrollView(Context context) {
		super(context);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(scrollChangedListener != null) {
            // The listener sees each event before the ScrollView handles it, but cannot consume
            // it, since the superclass result is always returned.
            scrollChangedListener.onNotifyTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		scrollChangedListener = onScrollChangedListener;
	}

    public interface OnScrollChangedListener {
		/**
		 * Called when the <code>NotifyingScrollView</code>'s scroll position
		 * changes.
		 *
         * @param view
		 *            The view whose scroll position changed.
		 *
		 * @param newX
		 *            Current horizontal scroll origin.
		 * @param newY
		 *            Current vertical scroll origin.
		 * @param oldX
		 *            Previous horizontal scroll origin.
		 * @param oldY
		 *            Previous vertical scroll origin.
		 */
        void onScrollChanged(ScrollView view, final int newX, final int newY, final int oldX, final int oldY);

        void onNotifyTouchEvent(MotionEvent ev);

        void onScrollStopped();
	}

    public void startScrollerTask() {

        lastScrollY = getScrollY();

        postDelayed(scrollerTask, scrollStopDelay);
    }


}
