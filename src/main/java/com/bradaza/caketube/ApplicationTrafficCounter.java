/*
 * Keeps one process-wide traffic counter that notes a start time when started and, on each status
 * request, samples the latest VPN byte counts into two rolling histories. start() and stop() flip
 * the running flag and add or remove a byte-count listener. getTrafficStatus() takes a sample
 * first, then packs the current counts, both histories and the start time into a TrafficStatus.
 */
package com.bradaza.caketube;

import android.content.Context;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

public class ApplicationTrafficCounter {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * reference.
     */
    private static volatile ApplicationTrafficCounter instance;

    private ArrayList<Long> allTrafficIn = new ArrayList<>();
    private ArrayList<Long> allTrafficOut = new ArrayList<>();
    private final Context context;
    private boolean running;
    private long startTime;

    private VpnStatus.ByteCountListener mByteCountListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long connectionIn, long connectionOut, long diffIn, long diffOut) {
        }
    };
    private volatile Thread counterThread;

    private ApplicationTrafficCounter(Context context) {
        // Holds the application context so the singleton does not keep a passed-in Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; contexts given on later calls are ignored.
     */
    public static ApplicationTrafficCounter getInstance(Context context) {
        if (instance == null) {
            synchronized(ApplicationTrafficCounter.class) {
                if (instance == null) {
                    instance = new ApplicationTrafficCounter(context);
                    instance.init();
                }
            }
        }
        return instance;
    }

    private void init() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void start() {
        if (!running) {
            startTime = System.currentTimeMillis();
            running = true;
            // Registration depends on a boolean resource, while stop() removes the listener
            // whenever running was true.
            if (context.getResources().getBoolean(R.bool.service_internal_traffic_count_listener)) {
                VpnStatus.addByteCountListener(mByteCountListener);
            }
        }
    }

    public void stop() {
        if (running) {
            VpnStatus.removeByteCountListener(mByteCountListener);
            running = false;
        }
    }

    /**
     * Samples are taken only when getTrafficStatus() runs, so their spacing follows how often
     * callers poll. Each list drops its oldest entry once it passes 180: the 181st add makes size
     * 181, index 0 is removed, leaving 180.
     */
    private void collectTraffic() {
        long[] counts = VpnStatus.getMlastByteCount();
        if (counts.length >= 2) {
            allTrafficIn.add(counts[0]);
            allTrafficOut.add(counts[1]);

            if (allTrafficIn.size() > 180) { // keep at most 180 samples
                allTrafficIn.remove(0);
            }

            if (allTrafficOut.size() > 180) {
                allTrafficOut.remove(0);
            }
        }
    }

    public TrafficStatus getTrafficStatus() {
        collectTraffic();
        TrafficStatus ts = new TrafficStatus();
        // Index 0 is inbound and index 1 outbound, the same order collectTraffic stores.
        long[] counts = VpnStatus.getMlastByteCount();
        ts.setTrafficIn(counts[0]);
        ts.setTrafficOut(counts[1]);
        ts.setAllTrafficIn(allTrafficIn);
        ts.setAllTrafficOut(allTrafficOut);
        ts.setStartTime(getStartTime());
        return ts;
    }

}
