/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. The traffic a user has left: limit, used and remaining in bytes, and
 * when counting started.
 */
package com.anchorfree.hydrasdk.api.response;

public class RemainingTraffic {
    private final long trafficStart;
    private final long trafficLimit;
    private final long trafficUsed;
    private final long trafficRemaining;
    private final boolean unlimited;

    public RemainingTraffic(long trafficStart, long trafficLimit, long trafficUsed, long trafficRemaining, boolean unlimited) {
        this.trafficStart = trafficStart;
        this.trafficLimit = trafficLimit;
        this.trafficUsed = trafficUsed;
        this.trafficRemaining = trafficRemaining;
        this.unlimited = unlimited;
    }

    public long getTrafficStart() {
        return trafficStart;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficRemaining() {
        return trafficRemaining;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
