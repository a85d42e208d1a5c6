/*
 * Builds the two billing requests: a GET for the product list and a POST of a purchase to verify.
 * Both share UserWS's URL building, timeout and error wrapping.
 */
package com.ixravel.rocketvpn.webservices;

import com.appstarter.exceptions.AppStarterException;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.utils.BrowserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls to the RocketVPN server for products and purchases; the bodies go to JSONBillingParser.
 */
public final class BillingWS {

    private BillingWS() {}

    public static String getProducts() throws RocketVPNException {
        try {
            // This call is a GET with no fields, so it cannot go through UserWS.post. It wraps the
            // library's exception itself, keeping the same error code.
            return BrowserUtils.doHttpGet(UserWS.url("products"), UserWS.TIMEOUT_MILLIS);
        } catch (AppStarterException e) {
            throw new RocketVPNException(e, e.getErrorCode());
        }
    }

    public static String verifyPurchase(String email, String password, String orderId, String productId, String purchaseToken) throws RocketVPNException {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("order_id", orderId);
        params.put("product_id", productId);
        params.put("purchase_token", purchaseToken);
        return UserWS.post("purchase/verify", params);
    }
}
