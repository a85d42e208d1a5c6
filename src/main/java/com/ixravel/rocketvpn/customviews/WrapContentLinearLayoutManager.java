/*
 * Sizes a RecyclerView to its content. onMeasure gets every adapter item from the recycler and
 * measures it, sums the sizes along the list's orientation and takes the cross-axis size from the
 * first item only. It uses that result only when it is smaller than the available size in both
 * directions, and otherwise falls back to the normal LinearLayoutManager measuring.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrapContentLinearLayoutManager extends LinearLayoutManager
{

	public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
	{
		super(context, orientation, reverseLayout);
	}

	/**
	 * Scratch array reused for every item and every call, holding the last measured item's width
	 * and height including decorations and margins.
	 */
	private int[] childSize = new int[2];

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec)
	{
		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);

		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);

		int width = 0;
		int height = 0;

		for (int i = 0; i < getItemCount(); ++i)
		{
			try
			{
				int wSpec;
				int hSpec;

				// Parent specs for each child are unspecified, so children can report their
				// preferred size.
				wSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
				hSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);

				int[] dimension = childSize;
				View child = recycler.getViewForPosition(i);
				super.measureChildWithMargins(child, 0, 0);
				if (child != null)
				{
					RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

					int childWidthSpec = ViewGroup.getChildMeasureSpec(wSpec,
							this.getPaddingLeft() + this.getPaddingRight() + this.getDecoratedLeft(child) + this
									.getDecoratedRight(child), p.width);
					int childHeightSpec = ViewGroup.getChildMeasureSpec(hSpec,
							this.getPaddingTop() + this.getPaddingBottom() + this.getDecoratedTop(child) + this
									.getDecoratedBottom(child), p.height);

					child.measure(/* width */childWidthSpec, /* height */childHeightSpec);

					dimension[0] = this.getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
					dimension[1] =
							this.getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;

					// Hands the view back to the recycler so this measure pass does not hold on to
					// the views it obtained.
					recycler.recycleView(child);
				}
				if (getOrientation() == HORIZONTAL)
				{
					width = width + dimension[0];
					if (i == 0)
					{
						height = dimension[1];
					}
				}
				else
				{
					height = height + dimension[1];
					if (i == 0)
					{
						width = dimension[0];
					}
				}
			}
			catch (Exception e)
			{
				// items that fail to measure are skipped
			}
		}

		// Example: a vertical list of three 48 px items, 200 px wide, under an AT_MOST 300 × 500
		// spec sums to 144 px high, fits, and is measured 200 × 144; a spec whose size is 0 never
		// fits and takes the default path.
		if (height < heightSize && width < widthSize)
		{
			// EXACTLY replaces the content size with the spec size; the other modes keep the
			// summed size, and falling through into their empty cases changes nothing.
			switch (widthMode)
			{
				case View.MeasureSpec.EXACTLY:
					width = widthSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:

			}

			switch (heightMode)
			{
				case View.MeasureSpec.EXACTLY:
					height = heightSize;
				case View.MeasureSpec.AT_MOST:
				case View.MeasureSpec.UNSPECIFIED:
			}

			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(recycler, state, widthSpec, heightSpec);
		}
	}
}
