/*
 * Stand-in for the Google Consent SDK ConsentStatus (com.google.ads.consent): the user's
 * consent to ad personalisation.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
