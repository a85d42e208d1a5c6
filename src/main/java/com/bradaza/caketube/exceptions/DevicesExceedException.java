/*
 * Checked exception with a fixed message about too many devices.
 */
package com.bradaza.caketube.exceptions;

public class DevicesExceedException extends Exception {
    public DevicesExceedException() {
        super("Too many devices on this account");
    }
}
