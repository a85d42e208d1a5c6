/*
 * Holds one store product's SKU, sort position, special-offer flag and billing period, each with a
 * getter and setter, and orders products by position alone.
 */
package com.ixravel.rocketvpn.entities;

/**
 * A product of the store configuration. Products sort by position, position 0 first.
 */
public class BillingProduct implements Comparable<BillingProduct> {

    private String sku;

    private int position;

    private boolean isSpecialOffer;

    private BillingPeriod period;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSpecialOffer() {
        return isSpecialOffer;
    }

    public void setIsSpecialOffer(boolean isSpecialOffer) {
        this.isSpecialOffer = isSpecialOffer;
    }

    public BillingPeriod getPeriod() {
        return period;
    }

    public void setPeriod(BillingPeriod period) {
        this.period = period;
    }

    @Override
    public int compareTo(BillingProduct other) {
        // For example, positions 2 and 0 give a positive result, so position 0 sorts first; equal
        // positions compare as 0 whatever the SKU or period.
        return Integer.compare(position, other.position);
    }
}
