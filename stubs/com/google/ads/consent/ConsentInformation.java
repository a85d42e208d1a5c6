/*
 * Stand-in for the Google Consent SDK ConsentInformation (com.google.ads.consent): no consent
 * server is reached here. An update answers at once with the status kept on the device (UNKNOWN
 * until the app sets one).
 */
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class ConsentInformation {

    private static final String TAG = "ConsentInformation";
    private static ConsentInformation sInstance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConsentInformation();
        }
        return sInstance;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        Log.d(TAG, "requestConsentInfoUpdate " + Arrays.toString(publisherIds) + ": " + consentStatus);
        // Answers at once; the real SDK first asks Google's consent server.
        listener.onConsentInfoUpdated(consentStatus);
    }
}
