/*
 * A ListView that measures itself to the full height of all its rows instead of a height set by
 * its parent.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FaqListViewCustom extends ListView {

    public FaqListViewCustom(Context context) {
        super(context);
    }

    public FaqListViewCustom(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public FaqListViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so the list shows all its items
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        // The height passed is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the
        // top two bits, leaving 30 bits for the size.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
