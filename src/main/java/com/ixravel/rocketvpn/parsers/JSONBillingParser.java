/*
 * Turns RocketVPN server JSON into billing results. parseVerifyPurchase maps a verify-purchase
 * reply onto VerifyPurchaseResult, and parseProducts builds a BillingProduct list with a nested
 * BillingPeriod for each product. Both methods are static and stateless, and any JSONException
 * from a malformed or incomplete reply is rethrown wrapped in a RocketVPNException.
 */
package com.ixravel.rocketvpn.parsers;

import com.ixravel.rocketvpn.entities.BillingPeriod;
import com.ixravel.rocketvpn.entities.BillingProduct;
import com.ixravel.rocketvpn.errors.RocketVPNException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBillingParser {

    /**
     * ERROR stands for every reply shape the parser does not recognise, not only errors the server
     * reports.
     */
    public enum VerifyPurchaseResult {
        VALID,
        EXPIRED,
        ASSOCIATED_WITH_ANOTHER_USER,
        ERROR
    }

    /**
     * Parse response from RocketVPN Server for VerifyPurchase
     *
     * @param jsonData the JSONObject to parse.
     * @return a VerifyPurchaseResult holding the result of verifying purchase.
     * @throws RocketVPNException
     */
    public static VerifyPurchaseResult parseVerifyPurchase(String jsonData) throws RocketVPNException {
        VerifyPurchaseResult res;
        try {
            JSONObject json = new JSONObject(jsonData);

            // An "error" object wins over "result" when both are present; only code -6 is singled
            // out, and every other code becomes ERROR.
            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                int errorCode = error.getInt("code");
                switch (errorCode) {
                    case -6:
                        res = VerifyPurchaseResult.ASSOCIATED_WITH_ANOTHER_USER;
                        break;
                    default:
                        res = VerifyPurchaseResult.ERROR;
                }
            } else if (json.has("result")) {
                JSONObject result = json.getJSONObject("result");
                // The expired flag must be exactly 0 or 1; a value of 2 falls through to ERROR,
                // while a missing or non-numeric value throws and is wrapped below.
                if (result.getInt("expired") == 0) {
                    res = VerifyPurchaseResult.VALID;
                } else if (result.getInt("expired") == 1) {
                    res = VerifyPurchaseResult.EXPIRED;
                } else {
                    res = VerifyPurchaseResult.ERROR;
                }
            } else {
                res = VerifyPurchaseResult.ERROR;
            }

        } catch (JSONException e) {
            // Missing keys, wrong types and unparsable text all end here, wrapped with the code
            // 300.
            throw new RocketVPNException(e, 300);
        }

        return res;
    }

    /**
     * Parse response from RocketVPN Server for getting Products
     *
     * @param jsonData to string
     * @return a list of BillingProduct
     * @throws RocketVPNException
     */
    public static List<BillingProduct> parseProducts(String jsonData) throws RocketVPNException {
        List<BillingProduct> products = new ArrayList<>();

        try {
            // The reply must be a top-level array; an empty array gives an empty list.
            JSONArray array = new JSONArray(jsonData);

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                BillingProduct product = new BillingProduct();
                // Every field is required, so one item lacking, say, its period object aborts the
                // whole parse and no partial list is returned.
                product.setSku(item.getString("sku"));
                product.setPosition(item.getInt("position"));
                product.setIsSpecialOffer(item.getBoolean("specialOffer"));
                JSONObject period = item.getJSONObject("period");
                BillingPeriod billingPeriod = new BillingPeriod();
                billingPeriod.setName(period.getString("name"));
                billingPeriod.setValue(period.getInt("value"));
                product.setPeriod(billingPeriod);

                products.add(product);
            }
        } catch (JSONException e) {
            throw new RocketVPNException(e, RocketVPNException.ERROR_JSON);
        }

        return products;
    }

    private JSONBillingParser() {
    }
}
