/*
 * Stand-in for the in-house com.appstarter library (not served by any registry): the checked
 * exception with an error code that the app's helpers throw.
 */
package com.appstarter.exceptions;

public class AppStarterException extends Exception {

    private final int errorCode;

    public AppStarterException(int errorCode) {
        this.errorCode = errorCode;
    }

    public AppStarterException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AppStarterException(Exception cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
