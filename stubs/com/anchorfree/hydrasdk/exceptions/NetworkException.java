/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. A request that could not reach the server. The in-process stand-in
 * never reaches for a network, so it never raises this one.
 */
package com.anchorfree.hydrasdk.exceptions;

public class NetworkException extends ApiException {
    public NetworkException(String message) {
        super(message);
    }
}
