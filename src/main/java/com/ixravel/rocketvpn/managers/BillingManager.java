package com.ixravel.rocketvpn.managers;

import android.content.SharedPreferences;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appstarter.utils.PreferencesUtils;
import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.entities.BillingProduct;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.parsers.JSONBillingParser;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.webservices.BillingWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Static holder of the product list, localized prices and owned items; products come from the web
 * service and are cached in preferences.
 */
public class BillingManager {

    public static final String PREFERENCES_NAME_BILLING = "Pref_billing";
    public static final String PREFERENCES_KEY_BILLING_CONFIG = "config";

    public static final String PRODUCT_TYPE_MANAGED = "inapp";
    public static final String PRODUCT_TYPE_SUBSCRIPTION = "subs";

    public static List<String> mSubscriptionsOwned = null;
    public static List<String> mPurchasedOwned = null;

    private static List<BillingProduct> products = new ArrayList<>();

    public static HashMap<String, String> mPrices = new HashMap<>();
    public static HashMap<String, Double> mPricesNumber = new HashMap<>();

    public static String mCurrency = "";

    private BillingManager() { }

    //region subscription product related method
    public static String getProductType(String sku) {
        // A SKU is a subscription if it contains "subs" anywhere; every other SKU is treated as a
        // managed in-app product.
        if (sku.contains(PRODUCT_TYPE_SUBSCRIPTION)) {
            return PRODUCT_TYPE_SUBSCRIPTION;
        }

        return PRODUCT_TYPE_MANAGED;
    }

    public static TransactionDetails getTransactionDetails(BillingProcessor bp, String sku) {
        TransactionDetails transactionDetails;
        if (PRODUCT_TYPE_MANAGED.equals(getProductType(sku))) {
            transactionDetails = bp.getPurchaseTransactionDetails(sku);
        } else {
            transactionDetails = bp.getSubscriptionTransactionDetails(sku);
        }

        return transactionDetails;
    }

    public static SkuDetails getSkuDetails(BillingProcessor bp, String sku) {
        SkuDetails skuDetails;
        if (PRODUCT_TYPE_MANAGED.equals(getProductType(sku))) {
            skuDetails = bp.getPurchaseListingDetails(sku);
        } else {
            skuDetails = bp.getSubscriptionListingDetails(sku);
        }

        return skuDetails;
    }

    /**
     * Iterate through products to access products information such as currency/price
     */
    public static void getPricesAndNumbers(BillingProcessor bp) {
        String sku;
        String productType;
        SkuDetails skuDetails;

        // Uses the in-memory list or the cached config, so it still works offline after one
        // successful fetch.
        List<BillingProduct> billingProducts = restoreProducts();
        for(BillingProduct product: billingProducts) {
            sku = product.getSku();

            productType = getProductType(sku);
            skuDetails = null;
            if (PRODUCT_TYPE_MANAGED.equals(productType)) {
                skuDetails = bp.getPurchaseListingDetails(sku);
            } else {
                skuDetails = bp.getSubscriptionListingDetails(sku);
            }

            // A SKU unknown to the store gives null details and is left out of the price maps.
            if(skuDetails != null) {
                mPrices.put(sku, skuDetails.priceText);
                mPricesNumber.put(sku, skuDetails.priceValue);

                // The currency is taken from the first priced product only; e.g. "$4.99" gives
                // "$". It stays fixed until mCurrency is reset to "".
                if("".equals(mCurrency)) {
                    // Autofill the currency by using price text (remove numerical from price text string)
                    mCurrency = skuDetails.priceText.replaceAll("[\\.,0123456789]", "");
                }
            }
        }
    }
    //endregion

    //region web services
    /**
     * Method used to verify signature for purchase
     * @param productId Product id of the purchased item
     * @param signedData The signed purchase data
     * @param signature The signature associated with the signedData to validate
     * @param platform Project platform
     * @param token purchase token
     * @throws RocketVPNException from WebService
     */
    public static JSONBillingParser.VerifyPurchaseResult verifyPurchase(String productId, String signedData, String signature, String platform, String token) throws RocketVPNException {
        return JSONBillingParser.parseVerifyPurchase(BillingWS.verifyPurchase(productId, signedData, signature, platform, token));
    }

    /**
     * Connect to WebService to get list of the products
     * Store the product list configuration in the SharedPreferences
     * @return List of BillingProduct
     */
    public static List<BillingProduct> getAndStoreProducts() {
        long initialTime = System.currentTimeMillis();

        try {
            // Get the config from web services
            String config = BillingWS.getProducts();
            // Preferences are written only after parsing succeeds, so an unparseable response
            // never replaces the cached config.
            products = JSONBillingParser.parseProducts(config);

            // Store the configuration in preferences
            SharedPreferences prefs = PreferencesUtils.getSharedPreferences(PREFERENCES_NAME_BILLING);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFERENCES_KEY_BILLING_CONFIG,config);
            editor.apply();

        } catch (RocketVPNException e) {
            // On failure the in-memory list is emptied, so restoreProducts falls back to the
            // cached config.
            products = new ArrayList<>();
            Log.d("BillingManager", "Could not get products. error: " + e.getRocketVPNErrorMessage());
            Crashlytics.logException(e);
        }

        // Fetch time is reported even when the request failed.
        AnalyticsUtils.sendTiming("loading",
                System.currentTimeMillis() - initialTime,
                "user",
                "login");

        return products;
    }

    /**
     * Restore the product list from the static variable or SharedPreferences
     * @return List of BillingProduct
     */
    public static List<BillingProduct> restoreProducts() {
        List<BillingProduct> products;

        // Fall back to the stored configuration when the static list is empty
        if(BillingManager.products == null || BillingManager.products.size() <= 0) {
            // Restore the configuration from preferences config
            SharedPreferences prefs = PreferencesUtils.getSharedPreferences(PREFERENCES_NAME_BILLING);
            // With no stored config this parses "", and a parse error yields an empty list.
            String config = prefs.getString(PREFERENCES_KEY_BILLING_CONFIG,"");

            try {
                products = JSONBillingParser.parseProducts(config);
                Collections.sort(products);
            } catch (RocketVPNException e) {
                // In case something went wrong we return an empty product list
                products = new ArrayList<>();
            }

        } else {
            // the static variable is the first priority
            products = BillingManager.products;
        }

        return products;
    }

    public static void consumeProducts(BillingProcessor bp, String productId) {
        bp.consumePurchase(productId);
    }

    public static void loadOwnedPurchasesFromGoogle(BillingProcessor bp) {
        bp.loadOwnedPurchasesFromGoogle();
    }

    public static void loadOwned(BillingProcessor bp) {
        // These lists come from the processor's local cache; loadOwnedPurchasesFromGoogle
        // refreshes that cache.
        List<String> purchasedProducts = bp.listOwnedProducts();
        mPurchasedOwned = purchasedProducts;

        List<String> subscribedProducts = bp.listOwnedSubscriptions();
        mSubscriptionsOwned = subscribedProducts;
    }

    //endregion
}
