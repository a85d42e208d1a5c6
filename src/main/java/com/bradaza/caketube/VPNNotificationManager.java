package com.bradaza.caketube;

/**
 * Holds the VPN notification settings AFClientService is built with.
 */
public class VPNNotificationManager {
    /**
     * Static: one provider and one flag for the whole process, and a later set replaces the
     * earlier one.
     */
    private static VPNNotificationProvider provider;
    private static boolean provideTrafficStats;

    public static void setProvider(VPNNotificationProvider notificationProvider) {
        provider = notificationProvider;
    }

    public static void setProvideTrafficStats(boolean provide) {
        provideTrafficStats = provide;
    }
}
