/*
 * Static helpers that gather device details: a display name from the build manufacturer and model,
 * the mobile country and network codes split from the telephony operator string, and the Android
 * ID from secure settings.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class InternalHelper {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: manufacturer "acme" with model "Acme X1" gives "Acme
        // acme X1"… rather, "Acme Acme X1", since only the unmatched manufacturer is capitalized
        // and prepended.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is changed; the rest of the string is kept as is.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    public static String getCellularMnc(Context ctx) {
        try {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if(telManager == null)
                return null;

            String networkOperator = telManager.getNetworkOperator();
            // The operator string starts with a three-digit country code followed by the network
            // code, so "310260" gives "260" here. Parsing through Integer drops leading zeros
            // ("01" becomes "1"), and a non-numeric value throws into the catch and yields null.
            if( !TextUtils.isEmpty(networkOperator) && networkOperator.length() > 4 ) {
                return Integer.toString(Integer.parseInt(networkOperator.substring(3)));
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    public static String getCellularMcc(Context ctx) {
        try {
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if(telManager == null)
                return null;

            String networkOperator = telManager.getNetworkOperator();
            if( !TextUtils.isEmpty(networkOperator) && networkOperator.length() > 4 ) {
                // Same source string, taking its first three characters: "310260" gives "310".
                return Integer.toString(Integer.parseInt(networkOperator.substring(0,3)));
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    public static String getAndroidId(Context context) {

        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
