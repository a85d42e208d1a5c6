/*
 * Turns the SDK's country list into ServerItems that hold only each country code, keeps them in
 * input order, and marks the result "OK".
 */
package com.bradaza.caketube.pojo;

import com.anchorfree.hydrasdk.api.data.Country;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The server locations, one ServerItem per country, in the order the API lists them.
 */
public class ServersResponse extends Response {
    private List<ServerItem> countries = new ArrayList<>();

    public Collection<ServerItem> getCountries() {
        // Returns the internal list itself, so changes made through it change this response.
        return countries;
    }

    public static ServersResponse wrap(List<Country> countries) {
        ServersResponse serversResponse = new ServersResponse();
        // An empty input gives an empty list that is still marked "OK".
        for (Country country : countries) {
            ServerItem serverItem = new ServerItem();
            serverItem.setCountry(country.getCountry());
            serversResponse.countries.add(serverItem);
        }
        serversResponse.setResult("OK");
        return serversResponse;
    }
}
