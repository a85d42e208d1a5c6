package com.ixravel.rocketvpn.parsers;

import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parser class, to hold the user related JSON parsers.
 */
public class JSONUserParser {

    /**
     * Parse response from RocketVPN Server for link/unlink a user
     *
     * @param jsonData the JSONObject to parse
     * @throws RocketVPNException
     */
    public static boolean parseLinkUser(String jsonData) throws RocketVPNException {
        // Success is signalled only by the absence of an "error" key; the rest of the body is not
        // inspected.
        try {
            JSONObject json = new JSONObject(jsonData);

            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                int errorCode = error.getInt("code");

                // The server error code is passed through unchanged, unlike JSON failures, which
                // all use code 300.
                throw new RocketVPNException(errorCode);
            }

            return true;
        } catch (JSONException e) {
            throw new RocketVPNException(e, RocketVPNException.ERROR_JSON);
        }
    }

    /**
     * Parse response from RocketVPN Server for login and signup
     *
     * @param jsonData the JSONObject to parse.
     * @return the currently logged/signed in RocketVPN User.
     * @throws RocketVPNException
     */
    public static RocketVPNUser parseUser(String jsonData) throws RocketVPNException {
        RocketVPNUser user = new RocketVPNUser();

        try {
            JSONObject json = new JSONObject(jsonData);

            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                int errorCode = error.getInt("code");

                throw new RocketVPNException(errorCode);
            }

            // The user, bandwidth, connections, accountType and the subscription length, start and
            // end are required; a missing one throws and maps to code 300.
            JSONObject userData = json.getJSONObject("user");
            JSONObject bandwidth = userData.getJSONObject("bandwidth");
            JSONArray connections = userData.getJSONArray("connections");
            String accountType = userData.getString("accountType");

            user.setUsername(userData.getString("username"));
            user.setPassword(""); // We do not parse user password.
            // Premium is true only for the exact, case-sensitive accountType "paid".
            user.setPremium("paid".equals(accountType));
            user.setAccountType(accountType);
            user.setSubscriptionLength(userData.getInt("subscriptionLength"));
            user.setSubscriptionStart(userData.getString("subscriptionStart"));
            user.setSubscriptionEnd(userData.getString("subscriptionEnd"));
            user.setDataUsed(bandwidth.getDouble("used"));
            user.setDataTotal(bandwidth.getDouble("total"));
            user.setDataMin(bandwidth.getDouble("min"));
            // These three fields are optional and default to 0 or an empty string instead of
            // failing the parse.
            if (userData.has("subscriptionDaysLeft")) {
                user.setSubscriptionDaysLeft(userData.getInt("subscriptionDaysLeft"));
            } else {
                user.setSubscriptionDaysLeft(0);
            }
            if (userData.has("subscriptionType")) {
                user.setSubscriptionType(userData.getString("subscriptionType"));
            } else {
                user.setSubscriptionType("");
            }
            if (userData.has("subscriptionId")) {
                user.setSubscriptionId(userData.getString("subscriptionId"));
            } else {
                user.setSubscriptionId("");
            }


            ArrayList<String> availableConnections = new ArrayList<String>();
            for (int i = 0; i < connections.length(); ++i) {
                String connection = connections.getString(i);
                availableConnections.add(connection);
            }

            user.setConnections(availableConnections);

            return user;
        } catch (JSONException e) {
            throw new RocketVPNException(e, 300);
        }
    }

    /**
     * Parse response from RocketVPN Server for authentication
     *
     * @param jsonData the JSONObject to parse.
     * @return the token received from parsing the JSONObject.
     * @throws RocketVPNException
     */
    public static String parseUserToken(String jsonData) throws RocketVPNException {
        try {
            JSONObject json = new JSONObject(jsonData);

            // A body with no "access_token" returns null rather than throwing.
            if (json.has("access_token")) {
                return json.getString("access_token");
            }
        } catch (JSONException e) {
            throw new RocketVPNException(e, RocketVPNException.ERROR_JSON);
        }

        return null;
    }

    /**
     * Parse response from RocketVPN Server for user bandwidth remaining
     *
     * @param jsonData the JSONObject to parse.
     * @return the bandwidth received from parsing the JSONObject, or -1 if it cannot be parsed.
     */
    public static double parseUserBandwidth(String jsonData) {
        // -1 marks "unknown"; callers must tell it apart from a real value of 0.
        double bandwidth = -1;

        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.has("remaining")) {
                // getLong truncates any fractional part of "remaining" before it is widened back
                // to double.
                bandwidth = json.getLong("remaining");
            }
        } catch (JSONException je) {
        }

        return bandwidth;
    }

    private JSONUserParser() {
        // do nothing
    }
}
