/*
 * Plays a frame-by-frame animation on an ImageView by stepping through a list of drawable resource
 * names every 100 ms. startAnimation schedules a java.util.Timer whose background ticks post work
 * to a Handler. That posted work resolves the next name to a resource id and sets it on the view.
 * A non-looping run stops itself after its last frame, while a looping run restarts from the first
 * frame until stopAnimation cancels the timer. The public lists are ready-made frame sequences.
 */
package com.ixravel.rocketvpn.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Animation {

    /**
     * Each entry is a full package:type/name resource string, resolved to an id only when its
     * frame is shown.
     */
    public static final ArrayList<String> ANIM_CONNECT_IDLE = new ArrayList<String>(Arrays.asList(
            "com.ixravel.rocketvpn:drawable/img_connect_idle_01",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_02",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_03",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_04",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_05",
            "com.ixravel.rocketvpn:drawable/img_connect_idle_06"));

    public static final ArrayList<String> ANIM_CONNECTED = new ArrayList<String>(Arrays.asList(
            "com.ixravel.rocketvpn:drawable/img_connect_anim_01",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_02",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_03",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_04",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_05",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_06",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_07",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_08",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_09",
            "com.ixravel.rocketvpn:drawable/img_connect_anim_10"));

    public static final ArrayList<String> ANIM_DISCONNECT_IDLE = new ArrayList<String>(Arrays.asList(
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_01",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_02",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_03",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_04",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_05",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_06",
            "com.ixravel.rocketvpn:drawable/img_disconnect_idle_07"));

    public static final ArrayList<String> ANIM_DISCONNECTED = new ArrayList<String>(Arrays.asList(
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_01",
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_02",
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_03",
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_04",
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_05",
            "com.ixravel.rocketvpn:drawable/img_disconnect_anim_06"));

    /**
     * Non-null only while an animation is scheduled; stopAnimation cancels it and clears it.
     */
    private Timer timer;
    Context context;
    ImageView imageView;
    private int delay;
    boolean loop;
    /**
     * Held by reference, not copied, so changes to the passed list affect later passes.
     */
    ArrayList<String> frames;

    // Handler to run animation on UI thread
    final Handler handler = new Handler();

    /**
     * The handler field is created with no Looper argument, so it binds to the thread that
     * constructs this object; construct it on the UI thread so frames are set there.
     */
    public Animation(Context context, ImageView imageView, boolean loop, ArrayList<String> frames) {
        this.context = context;
        this.imageView = imageView;
        // Fixed at 100 ms per frame. The 10-frame ANIM_CONNECTED list therefore lasts about 1 second
        // per pass.
        this.delay = 100;
        this.loop = loop;
        this.frames = frames;
    }

    /**
     * Each call makes a new Timer and a new TimerTask with its own iterator, so a restart begins
     * at the first frame. Delay 0 shows frame one at once, then one frame every delay ms.
     */
    public void startAnimation() {
        timer = new Timer();
        timer.schedule(new TimerTask() {

            Iterator iterator = frames.iterator();

            @Override
            public void run() {
                // The timer thread only posts; the iterator and the view are touched on the
                // handler's thread.
                handler.post(new Runnable() {
                    public void run() {
                        if (iterator.hasNext()) {
                            // With null type and package, getIdentifier reads all three parts from
                            // the full name string.
                            int drawableId = context.getResources().getIdentifier((String) iterator.next(), null, null);
                            imageView.setImageResource(drawableId);
                        } else {
                            // When frames run out, one tick passes with no frame change. A looping
                            // 10-frame list therefore repeats every 11 ticks, or 1100 ms; a
                            // non-looping run leaves the last frame on screen.
                            if (!loop) {
                                stopAnimation();
                            } else {
                                iterator = frames.iterator();
                            }
                        }
                    }
                });
            }
        }, 0, delay);
    }

    /**
     * After the first call, timer is null and repeated calls do nothing. A frame already posted to
     * the handler can still run after cancel.
     */
    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
