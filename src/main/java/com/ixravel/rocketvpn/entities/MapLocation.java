package com.ixravel.rocketvpn.entities;

/**
 * The user's actual location as shown on the cards. Any field may be null; latitude and longitude
 * are decimal degrees kept as text.
 */
public class MapLocation {

    private String city;

    private String country;

    private String latitude;

    private String longitude;

    public MapLocation(String city, String country, String latitude, String longitude) {
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
