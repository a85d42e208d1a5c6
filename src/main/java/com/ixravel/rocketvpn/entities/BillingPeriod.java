package com.ixravel.rocketvpn.entities;

/**
 * Length of a subscription: a unit name ("week", "month" or "year") and a count of that unit.
 */
public class BillingPeriod {

    private String name;

    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
