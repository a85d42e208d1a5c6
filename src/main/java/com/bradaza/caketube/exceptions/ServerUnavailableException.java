/*
 * Checked exception with a fixed message saying the server is unavailable.
 */
package com.bradaza.caketube.exceptions;

public class ServerUnavailableException extends Exception {
    public ServerUnavailableException() {
        super("VPN server unavailable");
    }
}
