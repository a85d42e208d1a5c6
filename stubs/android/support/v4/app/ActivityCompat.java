/*
 * Stand-in for android.support.v4.app.ActivityCompat (support-v4, not served by any registry here):
 * the transition calls go straight to the platform Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void postponeEnterTransition(Activity activity) {
        activity.postponeEnterTransition();
    }

    public static void startPostponedEnterTransition(Activity activity) {
        activity.startPostponedEnterTransition();
    }

    /**
     * No API-level check here; below 21 the library just calls finish().
     */
    public static void finishAfterTransition(Activity activity) {
        activity.finishAfterTransition();
    }
}
