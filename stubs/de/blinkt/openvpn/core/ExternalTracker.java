/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. Builds the broadcast intents that report tracking events
 * (category, action, label) to whoever listens for them.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;

public class ExternalTracker {
    public static final String ACTION_TRACK = "de.blinkt.openvpn.TRACK";

    public static Intent trackingIntent(String category, String action, String label) {
        return new Intent(ACTION_TRACK)
                .putExtra("category", category)
                .putExtra("action", action)
                .putExtra("label", label);
    }
}
