/*
 * Holds a country code; equality and hash use only that code, so items work as set or map keys.
 */
package com.bradaza.caketube.pojo;

/**
 * One VPN location, identified by its country code (e.g. "us").
 */
public class ServerItem {

    private String country;

    public ServerItem() {
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerItem)) return false;
        String other = ((ServerItem) o).country;
        // Two items whose countries are both null are equal, and both hash to 0.
        return country == null ? other == null : country.equals(other);
    }

    @Override
    public int hashCode() {
        return country == null ? 0 : country.hashCode();
    }
}
