package com.ixravel.rocketvpn.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ixravel.rocketvpn.activities.GDPRDisclaimerActivity;
import com.ixravel.rocketvpn.managers.UserManager;

import io.fabric.sdk.android.Fabric;

/**
 * The GDPR disclaimer for users in the EU, and the SDKs that collect data.
 */
public class GDPRUtils {

    private GDPRUtils() {
    }

    /**
     * Starts the disclaimer when it is due: a user in the EU who has not seen it yet.
     *
     * @return true when the disclaimer was started
     */
    public static boolean showGDPRDisclaimer(Activity activity) {
        // Returns false when the disclaimer was already shown, and when the country is outside the
        // EU or unknown.
        if (UserManager.isGDPRDisclaimerShown() || EuropeCheckerUtils.getUserEUCountry() == null) {
            return false;
        }
        activity.startActivity(new Intent(activity, GDPRDisclaimerActivity.class));
        return true;
    }

    public static void enableDataCollectingSDKs(Context context) {
        // Crashlytics is started only here. disableDataCollectingSDKs does not touch it.
        Fabric.with(context, new Crashlytics());
        GoogleAnalytics.getInstance(context).setAppOptOut(false);
        // The consent status applies to ads requested after this call.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    public static void disableDataCollectingSDKs(Context context) {
        // Opts Analytics out and switches ads to non-personalized. Both are set again by
        // enableDataCollectingSDKs.
        GoogleAnalytics.getInstance(context).setAppOptOut(true);
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }
}
