/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not served by any
 * registry here): lays out every item of the adapter one after another, vertically or
 * horizontally, each measured with its layout params; wrap_content gives the size of the items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int mOrientation;
    private final boolean mReverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fill(recycler, true);
    }

    @Override
    int[] measureContent(RecyclerView.Recycler recycler) {
        return fill(recycler, false);
    }

    /** Items per line across the orientation: 1 here, the span count in a grid. */
    int spanCount() {
        return 1;
    }

    /**
     * Measures every item and, when place is true, puts it on the RecyclerView at its place (else
     * gives it back to the recycler). Items go in lines of spanCount() cells along the orientation;
     * the cells share the cross size of the RecyclerView, or take the widest item's size when that
     * is not known. Returns the content size {width, height} with the padding.
     */
    int[] fill(RecyclerView.Recycler recycler, boolean place) {
        boolean vertical = mOrientation == VERTICAL;
        int spans = spanCount();
        int count = getItemCount();
        int crossSpec = vertical ? mWidthSpec : mHeightSpec;
        int mainSpec = vertical ? mHeightSpec : mWidthSpec;
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossPad = crossStart + (vertical ? getPaddingRight() : getPaddingBottom());
        int mainPad = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        boolean crossKnown = View.MeasureSpec.getMode(crossSpec) != View.MeasureSpec.UNSPECIFIED;
        // Cells take the floor share: 1000 px across 3 spans gives 333 each and leaves 1 px
        // unused, whereas support-v7 hands such remainders out among the spans.
        int cell = crossKnown ? Math.max(0, View.MeasureSpec.getSize(crossSpec) - crossPad) / spans : 0;
        int cellSpec = View.MeasureSpec.makeMeasureSpec(cell, !crossKnown ? View.MeasureSpec.UNSPECIFIED
                : spans == 1 ? View.MeasureSpec.getMode(crossSpec) : View.MeasureSpec.EXACTLY);

        View[] views = new View[count];
        int widest = 0;
        // Every item of the adapter is made and measured, however many there are; support-v7 lays
        // out only those in view.
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(mReverseLayout ? count - 1 - i : i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int crossMargins = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int mainMargins = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int crossChildSpec = ViewGroup.getChildMeasureSpec(cellSpec, crossMargins, vertical ? lp.width : lp.height);
            int mainChildSpec = childSpec(mainSpec, mainPad + mainMargins, vertical ? lp.height : lp.width, true);
            child.measure(vertical ? crossChildSpec : mainChildSpec, vertical ? mainChildSpec : crossChildSpec);
            widest = Math.max(widest, crossMargins + (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()));
            views[i] = child;
        }
        if (!crossKnown) {
            cell = widest;
        }

        int main = vertical ? getPaddingTop() : getPaddingLeft();
        for (int line = 0; line < count; line += spans) {
            int lineSize = 0;
            for (int i = line; i < Math.min(line + spans, count); i++) {
                View child = views[i];
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                int cross = crossStart + (i - line) * cell;
                if (place) {
                    mRecyclerView.attachItem(child);
                    int left = (vertical ? cross : main) + lp.leftMargin;
                    int top = (vertical ? main : cross) + lp.topMargin;
                    child.layout(left, top, left + width, top + height);
                } else {
                    recycler.recycleView(child);
                }
                lineSize = Math.max(lineSize, vertical ? height + lp.topMargin + lp.bottomMargin
                        : width + lp.leftMargin + lp.rightMargin);
            }
            main += lineSize;
        }

        int crossSize = (spans == 1 ? widest : cell * spans) + crossPad;
        int mainSize = main + (vertical ? getPaddingBottom() : getPaddingRight());
        int[] size = vertical ? new int[] {crossSize, mainSize} : new int[] {mainSize, crossSize};
        if (place) {
            mRecyclerView.mContentWidth = size[0];
            mRecyclerView.mContentHeight = size[1];
        }
        return size;
    }
}
