/*
 * Measures a vertical RecyclerView that uses WrapContentLinearLayoutManager, under two AT_MOST
 * limits. The adapter builds three plain Views and gives each its size and margins in
 * onBindViewHolder. When the rows fit, the list takes the summed row height and the first row's
 * width. When they don't fit, normal measuring applies: the width of the widest row and the height
 * capped at the limit.
 */
package com.ixravel.rocketvpn.customviews;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrapContentLinearLayoutManagerTest {

    /** Three rows 40px high with 5px margins above and below; the first is 100px wide, the rest 150px. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass around a bare View.
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The first row is narrower than the rest, so "first row width" (100) and "widest
                // row" (150) give different results and the two measuring paths can be told apart.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(position == 0 ? 100 : 150, 40);
                // The 5px margins above and below make each row take 50px: 40 + 5 + 5.
                lp.topMargin = 5;
                lp.bottomMargin = 5;
                holder.itemView.setLayoutParams(lp);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
    }

    @Test
    public void sizesListToItsRowsAndFirstRowWidthWhenTheyFitElseMeasuresPlainly() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new WrapContentLinearLayoutManager(RuntimeEnvironment.getApplication(),
                LinearLayoutManager.VERTICAL, false));
        list.setAdapter(rows());

        // 3 rows × 50px = 150px, which fits within 500, so the custom sizing applies.
        list.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        // The width follows row 0 (100px), not the wider rows.
        assertEquals(100, list.getMeasuredWidth());
        assertEquals(150, list.getMeasuredHeight());

        // Rows taller than the room: the plain measuring takes the widest row and caps the height.
        list.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(120, MeasureSpec.AT_MOST));
        // 150 rather than 100 shows that the custom sizing was not used once the 150px of rows
        // exceeded the 120px cap.
        assertEquals(150, list.getMeasuredWidth());
        assertEquals(120, list.getMeasuredHeight());
    }
}
