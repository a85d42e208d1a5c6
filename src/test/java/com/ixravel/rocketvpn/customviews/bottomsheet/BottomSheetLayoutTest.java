/*
 * Drives a BottomSheetLayout that holds one content view and shows a LauncherBottomSheet. Showing
 * the sheet attaches it and reaches EXPANDED. The delete button passes the sheet's app to the
 * listener's onDeleteApp. Dismissing sets HIDDEN, detaches the sheet and leaves only the content
 * view. The state listener and the dismiss listener write into one list, so the test checks the
 * order of both kinds of event.
 */
package com.ixravel.rocketvpn.customviews.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.LauncherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetLayoutTest {

    @Test
    public void launcherSheetForwardsDeleteAndDismissHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomSheetLayout layout = new BottomSheetLayout(activity);
        // This content child is the one view expected to remain after dismissal.
        layout.addView(new TextView(activity));
        activity.setContentView(layout);
        List<Object> events = new ArrayList<>();
        // Both listeners append to the same list, so the order of state changes relative to the
        // dismiss callback is checked.
        layout.addOnSheetStateChangeListener(state -> events.add(state));
        layout.addOnSheetDismissedListener(l -> events.add(l));

        LauncherBottomSheet sheet = (LauncherBottomSheet) LayoutInflater.from(activity)
                .inflate(R.layout.launcher_bottom_sheet, layout, false);
        LauncherApp.App app = new LauncherApp.App("com.example", "Example", null, "us", 0);
        sheet.setApp(app);
        final List<LauncherApp.App> deleted = new ArrayList<>();
        // Only onDeleteApp records anything, so a press routed to another action leaves the list
        // empty.
        sheet.setListener(new LauncherBottomSheet.LauncherBottomSheetActionListener() {
            public void onConnectApp(LauncherApp.App a) { }
            public void onUpdateApp(LauncherApp.App a) { }
            public void onDeleteApp(LauncherApp.App a) { deleted.add(a); }
            public void onCreateShortcut(LauncherApp.App a) { }
        });

        layout.showWithSheetView(sheet);
        assertSame(layout, sheet.getParent());
        assertEquals(BottomSheetLayout.State.EXPANDED, layout.getState());

        sheet.findViewById(R.id.bs_action_delete).performClick();
        assertEquals(1, deleted.size());
        // The listener receives the same App object that was set on the sheet, not a copy.
        assertSame(app, deleted.get(0));

        layout.dismissSheet();
        assertEquals(BottomSheetLayout.State.HIDDEN, layout.getState());
        assertTrue(!layout.isSheetShowing());
        // The sheet has been detached; the child count of 1 below is the content TextView.
        assertNull(sheet.getParent());
        assertEquals(1, layout.getChildCount());
        // The exact list also shows that no other state was reported, and that the dismiss
        // listener got the layout itself.
        assertEquals(Arrays.asList(BottomSheetLayout.State.EXPANDED, BottomSheetLayout.State.HIDDEN, layout), events);
    }
}
