package com.bradaza.caketube;

import android.util.Log;

/**
 * Log of the VPN layer. Debug and info lines are written only while loggable is set; errors
 * always.
 */
public class Logger {
    private static final String TAG = "caketube";

    /**
     * Public and mutable; it starts false, so only errors are written until it is set to true.
     */
    public static boolean loggable = false;

    public static void d(String message) {
        if (loggable) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (loggable) {
            Log.i(TAG, message);
        }
    }

    /**
     * The string is formatted only while loggable is set.
     */
    public static void i(String format, Object... args) {
        if (loggable) {
            Log.i(TAG, String.format(format, args));
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
