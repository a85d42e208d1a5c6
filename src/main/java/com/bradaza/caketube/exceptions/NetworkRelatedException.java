/*
 * Checked exception with a fixed network-error message and no cause.
 */
package com.bradaza.caketube.exceptions;

public class NetworkRelatedException extends Exception {
    public NetworkRelatedException() {
        super("Network error");
    }
}
