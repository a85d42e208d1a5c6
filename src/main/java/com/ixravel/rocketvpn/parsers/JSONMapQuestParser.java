package com.ixravel.rocketvpn.parsers;

import android.location.Address;

import com.ixravel.rocketvpn.errors.RocketVPNException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapQuestParser {

    /**
     * Parse response from MapQuest Server
     *
     * @param jsonData the JSONObject to parse
     * @return an Address holding the country code and locality of the first location
     * @throws RocketVPNException
     */
    public static Address parseMapQuestLocation(String jsonData) throws RocketVPNException {
        // The Address uses the device's default locale; only country code and locality are filled.
        Address address = new Address(Locale.getDefault());
        try {
            JSONObject json = new JSONObject(jsonData);
            // Only the first result and its first location are used; an empty array throws and
            // maps to code 300.
            JSONObject result = json.getJSONArray("results").getJSONObject(0);
            JSONObject location = result.getJSONArray("locations").getJSONObject(0);
            // "adminArea1" is stored as the country code and "adminArea5" as the locality.
            address.setCountryCode(location.getString("adminArea1"));
            address.setLocality(location.getString("adminArea5"));
        } catch (JSONException e) {
            throw new RocketVPNException(e, RocketVPNException.ERROR_JSON);
        }

        return address;
    }
}
