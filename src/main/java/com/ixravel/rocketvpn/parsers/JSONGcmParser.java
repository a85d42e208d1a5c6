package com.ixravel.rocketvpn.parsers;

import com.ixravel.rocketvpn.errors.RocketVPNException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONGcmParser {

    /**
     * Parse response from rocketvpn Server for updating a device
     *
     * @param jsonData the JSONObject to parse
     * @throws RocketVPNException
     */
    public static boolean parseUpdateToken(String jsonData) throws RocketVPNException {
        // Returns the server's "success" flag; a present "error" object becomes RocketVPNException
        // carrying the server code.
        try {
            JSONObject json = new JSONObject(jsonData);

            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                int errorCode = error.getInt("code");

                throw new RocketVPNException(errorCode);
            }

            // A missing "success" key throws JSONException and therefore maps to code 300.
            return json.getBoolean("success");
        } catch (JSONException e) {
            throw new RocketVPNException(e, RocketVPNException.ERROR_JSON);
        }
    }
}
