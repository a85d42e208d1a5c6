/*
 * Checked exception carrying a caller-supplied message for internal errors.
 */
package com.bradaza.caketube.exceptions;

public class InternalErrorException extends Exception {
    public InternalErrorException(String message) {
        super(message);
    }
}
