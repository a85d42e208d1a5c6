/*
 * Holds the product identifiers of the three subscription plans.
 */
package com.ixravel.rocketvpn.utils;

public class BillingUtils {

    /**
     * Not final, so any code can reassign these.
     */
    public static String SKU_MONTHLY_SUBS = "com.ixravel.rocketvpn.monthly_subs";
    public static String SKU_WEEKLY_SUBS = "com.ixravel.rocketvpn.weekly_subs";
    public static String SKU_YEARLY_SUBS = "com.ixravel.rocketvpn.yearly_subs";
}
