/*
 * Stand-in for android.support.v7.widget.GridLayoutManager (recyclerview-v7, not served by any
 * registry here): a vertical LinearLayoutManager that puts spanCount items side by side in each
 * row, in equal columns across the RecyclerView.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        mSpanCount = spanCount;
    }

    @Override
    int spanCount() {
        return mSpanCount;
    }
}
