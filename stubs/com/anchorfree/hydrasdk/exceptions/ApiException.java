/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. Base of the errors the SDK hands to its callbacks.
 */
package com.anchorfree.hydrasdk.exceptions;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
