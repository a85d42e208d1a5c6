/*
 * Entry screen that routes the app at start. It first makes sure the MoPub SDK is initialized,
 * then asks the consent library for the user's consent status. Both consent callbacks use the same
 * routing: if GDPRUtils.showGDPRDisclaimer returns true this activity just finishes, otherwise it
 * opens HomeActivity and finishes. A failed consent lookup therefore still lets the app start.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.utils.GDPRUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configuration is built on every create, but it is only used when the SDK still needs
        // initializing.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.native_express_ad_unit_id)).build();
        // When an earlier launch in the same process already initialized the SDK, the consent
        // request runs at once.
        if (MoPub.isSdkInitialized()) {
            requestConsentInfo();
        } else {
            MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    requestConsentInfo();
                }
            });
        }
    }

    /**
     * Runs only after MoPub is ready, either directly from onCreate or from the initialization
     * callback.
     */
    final void requestConsentInfo() {
        ConsentInformation.getInstance(LauncherActivity.this).requestConsentInfoUpdate(new String[]{"pub-XXXXXXXXXXXXXXXX"}, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // When this returns true, HomeActivity is not started from here.
                if (GDPRUtils.showGDPRDisclaimer(LauncherActivity.this)) {
                    finish();
                } else {
                    startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // Same routing as the success path, so a consent lookup error does not stop
                // startup.
                if (GDPRUtils.showGDPRDisclaimer(LauncherActivity.this)) {
                    finish();
                } else {
                    startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
                    finish();
                }
            }
        });
    }
}
