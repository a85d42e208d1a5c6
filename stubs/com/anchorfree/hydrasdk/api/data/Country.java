/*
 * Stand-in for the VPN SDK (com.anchorfree.hydrasdk, not served by any registry), written from
 * its callers in com.bradaza.caketube. A country the VPN servers are in, by its code (e.g. "us").
 */
package com.anchorfree.hydrasdk.api.data;

public class Country {
    private final String country;

    public Country(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
