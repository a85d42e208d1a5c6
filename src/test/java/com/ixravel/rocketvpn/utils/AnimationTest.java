/*
 * Checks Animation stepping through frames on an ImageView: a looping one must wrap from the last
 * frame to the first, and a one-pass one must stay on the last. The frame shown is read back as
 * the resource id Robolectric records for the view's drawable, or 0 when there is none.
 */
package com.ixravel.rocketvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /**
     * Full resource names in package:type/entry form, first frame to last.
     */
    private static final ArrayList<String> FRAMES = new ArrayList<>(Arrays.asList(
            "com.ixravel.rocketvpn:drawable/img_connect_idle_01",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_02"));

    private static int frame(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLoopStartsAgainAfterItsLastFrameAndAOnePassStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageView looping = new ImageView(app);
        Animation loop = new Animation(app, looping, true, FRAMES);
        loop.startAnimation();
        AppHost.idleUntil(() -> frame(looping) == R.drawable.img_connect_idle_02);
        // Waiting for _02 first means the later _01 can only come from wrapping round.
        AppHost.idleUntil(() -> frame(looping) == R.drawable.img_connect_idle_01);
        // Stopped so its ticks do not keep running into the one-pass part.
        loop.stopAnimation();

        ImageView once = new ImageView(app);
        new Animation(app, once, false, FRAMES).startAnimation();
        AppHost.idleUntil(() -> frame(once) == R.drawable.img_connect_idle_02);
        // Five more ticks of the timer, posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still _02 after the extra ticks: a one-pass animation does not wrap.
        assertEquals(R.drawable.img_connect_idle_02, frame(once));
    }
}
