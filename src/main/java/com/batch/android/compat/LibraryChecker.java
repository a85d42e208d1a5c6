package com.batch.android.compat;

/**
 * Helper class used to detect if a Class is available in the library.
 */
public class LibraryChecker {

    /**
     * Will check if support library fragments are available
     * @return If available
     */
    public static boolean isFragmentAvailable() {
        // Class.forName also initializes the class, so a failing static initializer or a linkage
        // error lands here as well; catching Throwable turns every such failure into "not
        // available".
        try {
            Class.forName("android.support.v4.app.Fragment");
            return true;
        }
        catch (Throwable e) {}

        // Reached only when the lookup threw.
        return false;
    }

    /**
     * Will check if support library notification compat is available.
     * @return If available
     */
    public static boolean isNotificationCompatAvailable() {
        try {
            Class.forName("android.support.v4.app.NotificationCompat");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if support library notification action is available.
     * @return If available
     */
    public static boolean isNotificationActionAvailable() {
        try {
            // The $ form is the binary name of the nested Action class, which Class.forName
            // requires.
            Class.forName("android.support.v4.app.NotificationCompat$Action");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if support library notification manager is available.
     * @return If available
     */
    public static boolean isNotificationManagerCompatAvailable() {
        try {
            Class.forName("android.support.v4.app.NotificationManagerCompat");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if support library AppCompatActivity is available.
     * @return If available
     */
    public static boolean isAppCompatActivityAvailable() {
        try {
            Class.forName("android.support.v7.app.AppCompatActivity");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if the given object's class is assignable from the support library CoordinatorLayout.
     * @param object Object to check, may be null
     * @return If compatible, false if the object is null or CoordinatorLayout is not available
     */
    public static boolean isCoordinatorLayoutCompatible(Object object) {
        // A null object short-circuits to false without loading anything.
        if (object != null) {
            try {
                Class coordinatorLayout = Class.forName("android.support.design.widget.CoordinatorLayout");

                // Returns true when CoordinatorLayout is the object's own class or a subclass of
                // it.
                return coordinatorLayout.isAssignableFrom(object.getClass());
            } catch (Throwable e) {}
        }

        // Also reached when the CoordinatorLayout lookup throws.
        return false;
    }

    /**
     * Will check if Google Play Services AdvertisingIdClient is available.
     * @return If available
     */
    public static boolean isAdvertisingIdClientAvailable() {
        // Each check looks up a single class name, so a true result does not prove the rest of the
        // same library is present.
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if Google Cloud Messaging is available.
     * @return If available
     */
    public static boolean isGoogleCloudMessagingAvailable() {
        try {
            Class.forName("com.google.android.gms.gcm.GoogleCloudMessaging");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }

    /**
     * Will check if Google Instance Id is available.
     * @return If available
     */
    public static boolean isInstanceIdAvailable() {
        try {
            Class.forName("com.google.android.gms.iid.InstanceID");
            return true;
        }
        catch (Throwable e) {}

        return false;
    }
}
