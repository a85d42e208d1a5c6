/*
 * Stand-in for the in-house com.appstarter library (not served by any registry): dp to pixels
 * at the device's density.
 */
package com.appstarter.utils;

import android.content.res.Resources;

public final class ImageUtils {

    private ImageUtils() {}

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
