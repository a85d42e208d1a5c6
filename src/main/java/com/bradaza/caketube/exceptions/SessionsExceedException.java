/*
 * Checked exception with a fixed message about too many sessions.
 */
package com.bradaza.caketube.exceptions;

public class SessionsExceedException extends Exception {
    public SessionsExceedException() {
        super("Too many sessions on this account");
    }
}
