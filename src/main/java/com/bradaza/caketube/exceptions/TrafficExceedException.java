/*
 * Checked exception with a fixed message saying the traffic limit is reached.
 */
package com.bradaza.caketube.exceptions;

public class TrafficExceedException extends Exception {
    public TrafficExceedException() {
        super("Traffic limit reached");
    }
}
