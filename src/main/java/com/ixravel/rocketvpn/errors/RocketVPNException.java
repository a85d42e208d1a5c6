/*
 * Application exception that carries an integer error code, passed to the AppStarterException
 * base, with named constants for known codes. It also has a method that turns any code into a
 * user-facing message and logs it.
 */
package com.ixravel.rocketvpn.errors;

import android.util.Log;

import com.appstarter.exceptions.AppStarterException;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

public class RocketVPNException extends AppStarterException {
    private static final long serialVersionUID = 912081L;

    // define error codes here
    public static final int ERROR_JSON = 300;
    public static final int ERROR_VERIFY_PURCHASE = 400;
    public static final int ERROR_CREATE_USER = 1;
    public static final int ERROR_GENERAL = -101;
    public static final int ERROR_RECEIPT_ALREADY_RELATED_TO_ANOTHER_ACCOUNT = -1;

    public RocketVPNException(Exception e, int errorCode) {
        super(e, errorCode);
    }

    public RocketVPNException(int errorCode) {
        super(errorCode);
    }

    /**
     * Every code gets the localized error_default string through the application context, whether
     * or not the switch lists it, so ERROR_JSON and unknown codes yield the same text. The message
     * is logged with the code appended; for example, code 400 logs "<message> (400)".
     */
    public String getRocketVPNErrorMessage() {
        String errorMessage;

        switch (getErrorCode()) {
            case RocketVPNException.ERROR_RECEIPT_ALREADY_RELATED_TO_ANOTHER_ACCOUNT:
            case RocketVPNException.ERROR_CREATE_USER :
            case RocketVPNException.ERROR_GENERAL :
            case RocketVPNException.ERROR_VERIFY_PURCHASE :
                errorMessage = RocketVPNApplication.getAppContext().getString(R.string.error_default);
                break;
            default:
                errorMessage = RocketVPNApplication.getAppContext().getString(R.string.error_default);
                break;
        }

        Log.e("RocketVPN", errorMessage + " (" + getErrorCode() + ")");
        return errorMessage;
    }
}
