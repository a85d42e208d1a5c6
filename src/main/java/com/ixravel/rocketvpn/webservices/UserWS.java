/*
 * Each public method fills a map of form fields and hands it to post. post joins the backend URL
 * from string resources with the path and sends the fields with a 15-second timeout. Library
 * failures are rewrapped as RocketVPNException carrying the same error code, so callers handle one
 * exception type. BillingWS reuses url, post and TIMEOUT_MILLIS through package access.
 */
package com.ixravel.rocketvpn.webservices;

import com.appstarter.exceptions.AppStarterException;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.utils.BrowserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the RocketVPN server for users. Each method returns the raw JSON body for the
 * parsers in JSONUserParser / JSONGcmParser.
 */
public final class UserWS {

    static final long TIMEOUT_MILLIS = 15000;

    private UserWS() {}

    public static String getUser(String usr, String pwd) throws RocketVPNException {
        // An empty category is still sent as a field, so both overloads post the same set of keys.
        return getUser(usr, pwd, "");
    }

    public static String getUser(String usr, String pwd, String category) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("username", usr);
        params.put("password", pwd);
        params.put("category", category);
        return post("user", params);
    }

    public static String getUserToken(String usr, String pwd) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("username", usr);
        params.put("password", pwd);
        return post("user/token", params);
    }

    public static String getUserBandwidth(String username, long timestamp) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("timestamp", String.valueOf(timestamp));
        return post("user/bandwidth", params);
    }

    public static String linkUser(String anonUsername, String username, String purchaseType) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("anon_username", anonUsername);
        params.put("username", username);
        params.put("purchase_type", purchaseType == null ? "" : purchaseType);
        return post("user/link", params);
    }

    public static String updateDeviceToken(String usr, String pwd, String deviceToken) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("username", usr);
        params.put("password", pwd);
        params.put("token", deviceToken);
        return post("device/token", params);
    }

    static String url(String path) {
        return RocketVPNApplication.getAppContext().getString(R.string.backend_url) + path;
    }

    static String post(String path, Map<String, String> params) throws RocketVPNException {
        try {
            return BrowserUtils.doHttpPost(url(path), params, TIMEOUT_MILLIS);
        } catch (AppStarterException e) {
            // The cause is kept, so the library's stack trace stays reachable from the rewrapped
            // exception.
            throw new RocketVPNException(e, e.getErrorCode());
        }
    }
}
