package com.ixravel.rocketvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Utility singleton class for Google Tag Manager.
 */
public class ContainerSingleton {

    private static PendingResult<ContainerHolder> pendingResult;
    private static volatile ContainerHolder holder;

    private static final String erg = "jB4zmMIVuLdveiCnJi6fi3pHfxmQ+A2hyWKyByip608dJ0qleu4Kh/oM8jeFVYwH1//y5gpI";
    private static volatile Container container;

    private ContainerSingleton() {
    }

    public static Container getContainer() {
        // Loads only when there is no holder yet or the holder has lost its container. Otherwise
        // the cached holder is reused.
        if ((holder == null) || (holder.getContainer() == null)) {
            TagManager tagManager = TagManager.getInstance(RocketVPNApplication.getAppContext());

            // Retrieve the application's preferences
            SharedPreferences prefs = RocketVPNApplication.getAppContext().getSharedPreferences("com.ixravel.rocketvpn.prefs", Context.MODE_PRIVATE);

            // Get last installed version of the app
            int lastVersion = prefs.getInt("current_app_version", -1);

            // On a first run, or on a stored version below 311, the stored version is set to 311
            // and only the bundled default container is used. Later calls prefer a network-fetched
            // container.
            if (lastVersion < 311) {
                // Update preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("current_app_version", 311);
                editor.apply();
                pendingResult = tagManager.loadContainerDefaultOnly("GTM-XXXXXX", R.raw.gtm_default_container);
            } else {
                pendingResult = tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.gtm_default_container);
            }

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Waits at most 2 seconds. The result may be the bundled default container if
                    // nothing newer arrived in time.
                    holder = pendingResult.await(2L, TimeUnit.SECONDS);
                    container = holder.getContainer();
                    // Callbacks must be registered on each container. A newly available container
                    // does not carry over earlier registrations.
                    registerCallbacksForContainer(container);
                    holder.setContainerAvailableListener(new ContainerAvailableHandler());
                    return null;
                }
            }.execute();

            // Block until the background task has loaded the container.
            while (container == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            container = holder.getContainer();
        }
        return container;
    }

    /**
     * Get region code from sim card or from the current locale.
     */
    public static String getCountryCode() {
        Context context = RocketVPNApplication.getAppContext();
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String countryCode = null;
        // The SIM country is preferred and upper-cased. The locale's country is the fallback when
        // there is no telephony service or the SIM country is null or empty.
        if (tm != null && !TextUtils.isEmpty(tm.getSimCountryIso())) {
            countryCode = tm.getSimCountryIso().toUpperCase(Locale.US);
        } else {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        // Returns "" rather than null when neither source yields a code.
        return (countryCode != null) && (countryCode.length() > 0) ? countryCode : "";
    }

    /**
     * Registers the country code macro callback on the container.
     * @param container - The GTM container.
     */
    public static void registerCallbacksForContainer(Container container) {
        container.registerFunctionCallMacroCallback(
                GetCountryCodeCallback.ID, new GetCountryCodeCallback());
    }

    /**
     * Registers the callbacks again whenever a new container becomes available.
     */
    static final class ContainerAvailableHandler
            implements ContainerHolder.ContainerAvailableListener {

        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            // Re-registers on each refreshed container so the country macro keeps resolving.
            registerCallbacksForContainer(containerHolder.getContainer());
        }
    }

    /**
     * Macro callback returning the country code of the device.
     */
    static final class GetCountryCodeCallback implements Container.FunctionCallMacroCallback {

        public static final String ID = "getCountryCode";

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            // Any macro name other than ID resolves to "".
            if (ID.equals(name)) {
                return getCountryCode();
            } else {
                return "";
            }
        }
    }
}
