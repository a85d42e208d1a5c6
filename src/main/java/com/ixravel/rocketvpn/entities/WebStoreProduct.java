package com.ixravel.rocketvpn.entities;

/**
 * A product as the web store page receives it. Gson writes the fields by name, so the names are
 * the wire format: amount, duration, product_id.
 */
public class WebStoreProduct {

    private String amount;

    private String duration;

    private String product_id;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
