package com.ixravel.rocketvpn.entities;

import android.graphics.drawable.Drawable;

/**
 * An app of the launcher as stored by DbManager: the package, the country it opens through
 * ("N/A" for the preset apps), its slot on the home card, and whether it is starred.
 */
public class LauncherApp {

    private String packageName;

    private String countryCode;

    private int position;

    private boolean isFavorite;

    public LauncherApp(String packageName, String countryCode, int position, boolean isFavorite) {
        this.packageName = packageName;
        this.countryCode = countryCode;
        this.position = position;
        this.isFavorite = isFavorite;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getPosition() {
        return position;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    /**
     * An app as the launcher screens show it. The package "empty.rocketvpn.launcher" marks an empty
     * slot of the home card.
     */
    public static class App {

        private String packageName;

        private String name;

        private Drawable icon;

        private String countryCode;

        private int position;

        /** An installed app not placed in a slot yet: no country, position -1. */
        public App(String packageName, CharSequence name, Drawable icon) {
            this(packageName, name, icon, null, -1);
        }

        public App(String packageName, CharSequence name, Drawable icon, String countryCode, int position) {
            this.packageName = packageName;
            this.name = name != null ? name.toString() : null;
            this.icon = icon;
            this.countryCode = countryCode;
            this.position = position;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public int getPosition() {
            return position;
        }

        public boolean isEmpty() {
            return "empty.rocketvpn.launcher".equals(packageName);
        }
    }
}
