package com.ixravel.rocketvpn.utils;

import com.google.android.gms.tagmanager.Container;

/**
 * Access to the Tag Manager container of the app.
 */
public class GTMUtils {

    private GTMUtils() {
    }

    /**
     * The same container that supplies the country code for the EU check.
     */
    public static Container getContainer() {
        return ContainerSingleton.getContainer();
    }
}
