/*
 * Stand-in for android.support.v4.view.ViewCompat (support-v4, not served by any registry here):
 * the platform View does the work.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    /**
     * support-v4 skips this below API 21.
     */
    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
