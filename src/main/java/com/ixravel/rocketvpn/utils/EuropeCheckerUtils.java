package com.ixravel.rocketvpn.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user is in a member state of the European Union, from the SIM country, or the
 * locale's country when there is no SIM country.
 */
public class EuropeCheckerUtils {

    /**
     * Upper-case two-letter codes. The input is upper-cased before the lookup.
     */
    private static final Set<String> EU_COUNTRY_CODES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    private EuropeCheckerUtils() {
    }

    /**
     * The English name of the user's EU country (e.g. "France"), or null when the country is not
     * in the EU or not known.
     */
    public static String getUserEUCountry() {
        // Locale.US keeps the upper-casing locale-independent, so a Turkish default locale cannot
        // change "i".
        String countryCode = ContainerSingleton.getCountryCode().toUpperCase(Locale.US);

        // An empty or unknown country code is not in the set and gives null.
        if (!EU_COUNTRY_CODES.contains(countryCode)) {
            return null;
        }
        // Locale.ENGLISH gives the English name whatever the device language is, e.g. "DE" gives
        // "Germany".
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }
}
