/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. The traffic of the running connection: bytes in and out, when it
 * started, and the byte counts sampled along the way.
 */
package de.blinkt.openvpn.api;

import java.util.ArrayList;
import java.util.List;

public class TrafficStatus {
    private long trafficIn;
    private long trafficOut;
    private long startTime;
    private List<Long> allTrafficIn = new ArrayList<>();
    private List<Long> allTrafficOut = new ArrayList<>();

    public long getTrafficIn() {
        return trafficIn;
    }

    public void setTrafficIn(long trafficIn) {
        this.trafficIn = trafficIn;
    }

    public long getTrafficOut() {
        return trafficOut;
    }

    public void setTrafficOut(long trafficOut) {
        this.trafficOut = trafficOut;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public List<Long> getAllTrafficIn() {
        return allTrafficIn;
    }

    public void setAllTrafficIn(List<Long> allTrafficIn) {
        this.allTrafficIn = allTrafficIn;
    }

    public List<Long> getAllTrafficOut() {
        return allTrafficOut;
    }

    public void setAllTrafficOut(List<Long> allTrafficOut) {
        this.allTrafficOut = allTrafficOut;
    }
}
