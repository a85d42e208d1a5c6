/*
 * Response object holding a traffic quota, meaning its start, limit, used and remaining amounts
 * plus an unlimited flag, built from the SDK's RemainingTraffic by wrap(). The amounts are boxed
 * Long so they can stay null when unset, while unlimited defaults to false.
 */
package com.bradaza.caketube.pojo;

import com.anchorfree.hydrasdk.api.response.RemainingTraffic;

public class RemainingTrafficResponse extends Response{

    private Long trafficStart;
    private Long trafficLimit;
    private Long trafficUsed;
    private Long trafficRemaining;
    private boolean unlimited;

    public Long getTrafficStart() {
        return trafficStart;
    }

    public void setTrafficStart(Long trafficStart) {
        this.trafficStart = trafficStart;
    }

    public Long getTrafficLimit() {
        return trafficLimit;
    }

    public void setTrafficLimit(Long trafficLimit) {
        this.trafficLimit = trafficLimit;
    }

    public Long getTrafficUsed() {
        return trafficUsed;
    }

    public void setTrafficUsed(Long trafficUsed) {
        this.trafficUsed = trafficUsed;
    }

    public Long getTrafficRemaining() {
        return trafficRemaining;
    }

    public void setTrafficRemaining(Long trafficRemaining) {
        this.trafficRemaining = trafficRemaining;
    }

    @Override
    public String toString() {
        // Builds text such as RemainingTrafficResponse{trafficStart=null, trafficLimit=100,
        // trafficUsed=40, trafficRemaining=60, unlimited=false}, with unset amounts printed as
        // null.
        final StringBuffer sb = new StringBuffer("RemainingTrafficResponse{");
        sb.append("trafficStart=").append(trafficStart);
        sb.append(", trafficLimit=").append(trafficLimit);
        sb.append(", trafficUsed=").append(trafficUsed);
        sb.append(", trafficRemaining=").append(trafficRemaining);
        sb.append(", unlimited=").append(unlimited);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies each quota value and the unlimited flag, then sets the inherited result to "OK" with
     * no failure check; a null argument throws NullPointerException on the first getter call.
     */
    public static RemainingTrafficResponse wrap(RemainingTraffic remainingTraffic) {
        RemainingTrafficResponse remainingTrafficResponse = new RemainingTrafficResponse();
        remainingTrafficResponse.setTrafficLimit(remainingTraffic.getTrafficLimit());
        remainingTrafficResponse.setTrafficRemaining(remainingTraffic.getTrafficRemaining());
        remainingTrafficResponse.setTrafficStart(remainingTraffic.getTrafficStart());
        remainingTrafficResponse.setTrafficUsed(remainingTraffic.getTrafficUsed());
        remainingTrafficResponse.setUnlimited(remainingTraffic.isUnlimited());
        remainingTrafficResponse.setResult("OK");
        return remainingTrafficResponse;
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public boolean isUnlimited() {
        return unlimited;
    }
}
