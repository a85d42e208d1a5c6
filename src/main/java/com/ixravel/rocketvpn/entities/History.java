package com.ixravel.rocketvpn.entities;

/**
 * A page of the browser history, stored by DbManager; timestamp is the visit time in ms.
 */
public class History {

    private String title;

    private String url;

    private long timestamp;

    public History(String title, String url, long timestamp) {
        this.title = title;
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
