/*
 * Pairs a page title with its URL; both are set once in the constructor and only read afterwards.
 */
package com.ixravel.rocketvpn.entities;

/**
 * A browser favourite, stored by DbManager.
 */
public class Favorite {

    private String title;

    private String url;

    public Favorite(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
