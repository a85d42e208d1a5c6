/*
 * Checked exception with a fixed not-authorized message and no cause.
 */
package com.bradaza.caketube.exceptions;

public class UnauthorizedException extends Exception {
    public UnauthorizedException() {
        super("Not authorized");
    }
}
