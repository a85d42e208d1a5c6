/*
 * Stand-in for the Google Consent SDK ConsentInfoUpdateListener (com.google.ads.consent): told the
 * result of a consent information update.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
