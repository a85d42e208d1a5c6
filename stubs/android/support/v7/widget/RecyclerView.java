/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not served by any registry
 * here): a ViewGroup that makes one view holder per adapter item (created by the adapter, reused
 * when free, bound again when its data changed) and has its LayoutManager measure and place them;
 * content longer than the view scrolls by touch drag or scrollBy.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    Adapter mAdapter;
    LayoutManager mLayout;
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    int mContentWidth;
    int mContentHeight;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the plain View attributes apply here: a layoutManager attribute in XML sets
        // nothing, while the library's RecyclerView builds that layout manager from it.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** A size hint only: measuring here always asks the layout manager. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        // A layout manager already attached to another RecyclerView is pointed at this one without
        // a check, leaving the other view's mLayout on it; the library's RecyclerView throws
        // IllegalArgumentException instead.
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(this);
        }
        removeAllViews();
        mRecycler.mPool.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservers.add(this);
        }
        requestLayout();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = holderOf(getChildAt(i));
            if (holder.mPosition == position && !holder.mNeedsBind) {
                return holder;
            }
        }
        return null;
    }

    static ViewHolder holderOf(View child) {
        return ((LayoutParams) child.getLayoutParams()).mViewHolder;
    }

    /** Marks the holders of one position (or all when all is true) for binding at next layout. */
    void onDataChanged(int position, boolean all) {
        List<ViewHolder> holders = new ArrayList<>(mRecycler.mPool);
        holders.addAll(mRecycler.mScrap);
        for (int i = 0; i < getChildCount(); i++) {
            holders.add(holderOf(getChildAt(i)));
        }
        for (ViewHolder holder : holders) {
            if (all || holder.mPosition == position) {
                holder.mNeedsBind = true;
            }
        }
        requestLayout();
    }

    /** Makes the item view's layout params RecyclerView.LayoutParams that point back at its holder. */
    void fixLayoutParams(ViewHolder holder) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof LayoutParams) {
            ((LayoutParams) params).mViewHolder = holder;
            return;
        }
        LayoutParams lp = params == null ? generateDefaultLayoutParams() : generateLayoutParams(params);
        lp.mViewHolder = holder;
        holder.itemView.setLayoutParams(lp);
    }

    /** Tells the adapter when a view of one of its holders leaves the window. */
    void watchDetach(final ViewHolder holder, final Adapter adapter) {
        holder.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onViewDetachedFromWindow(View v) {
                adapter.onViewDetachedFromWindow(holder);
            }
        });
    }

    /** Puts an item view (new, free or detached during this layout) back among the children. */
    void attachItem(View child) {
        ViewHolder holder = holderOf(child);
        if (holder.mDetached) {
            holder.mDetached = false;
            attachViewToParent(child, -1, child.getLayoutParams());
        } else {
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        mLayout.mWidthSpec = widthSpec;
        mLayout.mHeightSpec = heightSpec;
        mState.mItemCount = mAdapter == null ? 0 : mAdapter.getItemCount();
        mLayout.onMeasure(mRecycler, mState, widthSpec, heightSpec);
    }

    void setMeasured(int width, int height) {
        setMeasuredDimension(width, height);
    }

    int suggestedMinimumWidth() {
        return getSuggestedMinimumWidth();
    }

    int suggestedMinimumHeight() {
        return getSuggestedMinimumHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is set aside; the layout manager takes back the ones it still needs.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            ViewHolder holder = holderOf(getChildAt(i));
            detachViewFromParent(i);
            holder.mDetached = true;
            mRecycler.mScrap.add(holder);
        }
        mContentWidth = 0;
        mContentHeight = 0;
        if (mLayout != null && mAdapter != null) {
            mLayout.mWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            mLayout.mHeightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            mState.mItemCount = mAdapter.getItemCount();
            mLayout.onLayoutChildren(mRecycler, mState);
        }
        mRecycler.dropScrap();
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    private boolean scrollsHorizontally() {
        return mLayout != null && mLayout.canScrollHorizontally() && mContentWidth > getWidth();
    }

    private boolean scrollsVertically() {
        return mLayout != null && mLayout.canScrollVertically() && mContentHeight > getHeight();
    }

    /** Keeps the scroll offset within the content laid out at the last layout. */
    @Override
    public void scrollTo(int x, int y) {
        // Unlike the library's RecyclerView, whose scrollTo only logs a warning, this one moves
        // the whole view, clamped between 0 and the content size less the view size; for example,
        // 1500 px of content in a 1000 px high view allows y from 0 to 500. scrollBy and drags
        // reach here through View.scrollBy.
        super.scrollTo(scrollsHorizontally() ? Math.max(0, Math.min(x, mContentWidth - getWidth())) : 0,
                scrollsVertically() ? Math.max(0, Math.min(y, mContentHeight - getHeight())) : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return trackDrag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!scrollsHorizontally() && !scrollsVertically()) {
            return false;
        }
        trackDrag(e);
        return true;
    }

    /** Follows a gesture; once it moves past the touch slop along a scrollable axis, scrolls with it. */
    private boolean trackDrag(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && (scrollsHorizontally() && Math.abs(x - mDownX) > mTouchSlop
                        || scrollsVertically() && Math.abs(y - mDownY) > mTouchSlop)) {
                    mDragging = true;
                    mLastX = x;
                    mLastY = y;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    int dx = (int) (mLastX - x);
                    int dy = (int) (mLastY - y);
                    mLastX -= dx;
                    mLastY -= dy;
                    scrollBy(dx, dy);
                }
                break;
            // Release only ends the drag here; the library's RecyclerView also flings with the
            // velocity of the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        return mDragging;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final List<RecyclerView> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (!mObservers.isEmpty()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs "
                        + "while it is set on a RecyclerView.");
            }
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(mObservers)) {
                view.onDataChanged(NO_POSITION, true);
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(mObservers)) {
                view.onDataChanged(position, false);
            }
        }

        final VH createHolder(RecyclerView parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            parent.watchDetach(holder, this);
            return holder;
        }

        @SuppressWarnings("unchecked")
        final void bindHolder(ViewHolder holder, int position) {
            holder.mPosition = position;
            holder.mItemId = mHasStableIds ? getItemId(position) : NO_ID;
            holder.mNeedsBind = false;
            onBindViewHolder((VH) holder, position);
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        long mItemId = NO_ID;
        boolean mNeedsBind = true;
        /** Taken off the RecyclerView during a layout pass but not yet put back or released. */
        boolean mDetached;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        /** The position in the adapter, or NO_POSITION while a change waits for the next layout. */
        public final int getAdapterPosition() {
            return mNeedsBind ? NO_POSITION : mPosition;
        }
    }

    /** Hands out item views: the one already showing a position when it is still up to date, else a
     * free or new holder bound to it. */
    public final class Recycler {

        /** Holders set aside at the start of the current layout pass. */
        final List<ViewHolder> mScrap = new ArrayList<>();
        /** Free holders, off the RecyclerView. */
        final List<ViewHolder> mPool = new ArrayList<>();

        public View getViewForPosition(int position) {
            if (mAdapter == null || position < 0 || position >= mAdapter.getItemCount()) {
                throw new IndexOutOfBoundsException("Invalid item position " + position);
            }
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = take(mScrap, position, type, true);
            if (holder == null) {
                holder = take(mPool, position, type, true);
            }
            if (holder == null) {
                holder = take(mPool, position, type, false);
            }
            if (holder == null) {
                holder = take(mScrap, position, type, false);
            }
            if (holder == null) {
                holder = mAdapter.createHolder(RecyclerView.this, type);
            }
            if (holder.mNeedsBind || holder.mPosition != position) {
                mAdapter.bindHolder(holder, position);
            }
            fixLayoutParams(holder);
            return holder.itemView;
        }

        /** Takes a holder of the type: one that shows this item when same is true, else any. */
        private ViewHolder take(List<ViewHolder> holders, int position, int type, boolean same) {
            for (int i = 0; i < holders.size(); i++) {
                ViewHolder holder = holders.get(i);
                if (holder.mItemViewType == type && (!same || (mAdapter.hasStableIds()
                        ? holder.mItemId == mAdapter.getItemId(position) : holder.mPosition == position))) {
                    return holders.remove(i);
                }
            }
            return null;
        }

        public void recycleView(View view) {
            ViewHolder holder = holderOf(view);
            if (holder.mDetached) {
                holder.mDetached = false;
                removeDetachedView(view, false);
            } else if (view.getParent() != null) {
                throw new IllegalArgumentException("Attached views may not be recycled");
            }
            // The pool keeps every released holder of every type, without the library pool's
            // default limit of five per view type.
            mPool.add(holder);
        }

        void dropScrap() {
            for (ViewHolder holder : mScrap) {
                holder.mDetached = false;
                removeDetachedView(holder.itemView, false);
                mPool.add(holder);
            }
            mScrap.clear();
        }
    }

    public static class State {

        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {

        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Measures and places the item views of a RecyclerView. */
    public abstract static class LayoutManager {

        RecyclerView mRecyclerView;
        /** The RecyclerView's measure specs while measuring, its exact size while laying out. */
        int mWidthSpec;
        int mHeightSpec;

        public void onLayoutChildren(Recycler recycler, State state) {
        }

        /** Measures the RecyclerView as a plain view: the given size when exact, else its content. */
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            int[] content = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY
                    && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY
                    ? new int[2] : measureContent(recycler);
            setMeasuredDimension(
                    resolveSize(Math.max(content[0], mRecyclerView.suggestedMinimumWidth()), widthSpec),
                    resolveSize(Math.max(content[1], mRecyclerView.suggestedMinimumHeight()), heightSpec));
        }

        /** The size {width, height} of all the items with the padding; here the padding alone. */
        int[] measureContent(Recycler recycler) {
            return new int[] {getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom()};
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int getItemCount() {
            return mRecyclerView == null || mRecyclerView.mAdapter == null ? 0
                    : mRecyclerView.mAdapter.getItemCount();
        }

        /** Measures a child with the RecyclerView's specs, less padding, margins and the space used;
         * along a scrolling axis a wrap_content child gets all the room it wants. */
        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(
                    childSpec(mWidthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin
                            + lp.rightMargin + widthUsed, lp.width, canScrollHorizontally()),
                    childSpec(mHeightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin
                            + lp.bottomMargin + heightUsed, lp.height, canScrollVertically()));
        }

        static int childSpec(int parentSpec, int used, int childDimension, boolean scrolls) {
            if (scrolls && childDimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            return ViewGroup.getChildMeasureSpec(parentSpec, used, childDimension);
        }

        /**
         * This stub has no item decorations, so these decorated bounds and sizes are the child's
         * own and measureChildWithMargins adds no insets; the library adds each decoration's
         * insets.
         */
        public int getDecoratedLeft(View child) {
            return child.getLeft();
        }

        public int getDecoratedRight(View child) {
            return child.getRight();
        }

        public int getDecoratedTop(View child) {
            return child.getTop();
        }

        public int getDecoratedBottom(View child) {
            return child.getBottom();
        }

        public int getDecoratedMeasuredWidth(View child) {
            return child.getMeasuredWidth();
        }

        public int getDecoratedMeasuredHeight(View child) {
            return child.getMeasuredHeight();
        }

        public int getPaddingLeft() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingRight();
        }

        public int getPaddingTop() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingBottom();
        }

        public void setMeasuredDimension(int widthSize, int heightSize) {
            mRecyclerView.setMeasured(widthSize, heightSize);
        }
    }
}
