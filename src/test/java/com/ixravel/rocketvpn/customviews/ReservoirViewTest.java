/*
 * Checks that the gauge animates its sweep to the share of data still left after each setData
 * call. The view runs in a real activity. The test advances main-looper time, then reads the
 * private animatedAngle field by reflection, moving the value down and back up.
 */
package com.ixravel.rocketvpn.customviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReservoirViewTest {

    /** The sweep the gauge draws, in degrees, once its animation has run. */
    private static int sweepAfterAnimation(ReservoirView view) throws Exception {
        // Three seconds of main-looper time let the animator reach its end value before the field
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reflection ties this helper to the field's exact name; renaming the field breaks the
        // test.
        Field angle = ReservoirView.class.getDeclaredField("animatedAngle");
        angle.setAccessible(true);
        return angle.getInt(view);
    }

    @Test
    public void theSweepFollowsTheRemainingShareDownAndUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReservoirView view = new ReservoirView(activity);
        activity.setContentView(view);
        // 65 degrees for all that is left: 400 of 500 left is 52, 100 is 13.
        view.setData(100, 500);
        assertEquals(52, sweepAfterAnimation(view));
        // Now only 100 of 500 are left, so the sweep animates down from 52.
        view.setData(400, 500);
        assertEquals(13, sweepAfterAnimation(view));
        // Returning to 100 used shows that the animation also runs upward, from 13 back to 52.
        view.setData(100, 500);
        assertEquals(52, sweepAfterAnimation(view));
    }
}
