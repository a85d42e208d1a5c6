/*
 * Builds the home screen's card views in the order set by the GTM container's "cards_order"
 * string. Names the order does not mention are appended afterwards. The native-ad card is added
 * only when GTM enables it and the launcher-installed flag is false. A separate check decides
 * whether the European disclaimer applies and records an analytics event when it does.
 */
package com.ixravel.rocketvpn.managers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixravel.rocketvpn.customviews.cards.BrowserCard;
import com.ixravel.rocketvpn.customviews.cards.LauncherCard;
import com.ixravel.rocketvpn.customviews.cards.LocationCard;
import com.ixravel.rocketvpn.customviews.cards.NativeAdCard;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.utils.EuropeCheckerUtils;
import com.ixravel.rocketvpn.utils.GTMUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class CardsManager {

    private CardsManager() {}

    public static LinkedHashMap<String, View> getOrderedCardViews(final Context context,
                                                                  boolean isLauncherInstalledCardsToHome) {
        // The list is split on bare commas with no trimming, so a name written with spaces around
        // it matches no case.
        List<String> listOrder =  Arrays.asList(GTMUtils.getContainer()
                .getString("cards_order")
                .split(","));

        LinkedHashMap<String, View> mapCardViews = new LinkedHashMap<>();

        boolean isNativeAdActive = GTMUtils.getContainer().getBoolean("native_ad");

        // Unknown names are ignored. A repeated name replaces the view but keeps its first
        // position in the LinkedHashMap.
        for (String curCardName : listOrder) {
            switch (curCardName) {
                case "location":
                    mapCardViews.put("location", new LocationCard(context));
                    break;
                case "launcher":
                    mapCardViews.put("launcher", new LauncherCard(context));
                    break;
                case "browser":
                    mapCardViews.put("browser", new BrowserCard(context));
                    break;
                case "nativeAd":
                    if (!isLauncherInstalledCardsToHome && isNativeAdActive) {
                        // The native-ad card needs an Activity, so the context must be one
                        // whenever this branch runs.
                        mapCardViews.put("nativeAd", new NativeAdCard((Activity) context));
                    }
                    break;
            }
        }

        // Missing cards are appended after the ordered ones: launcher, then nativeAd, location and
        // browser. For example, "browser,location" with ads enabled gives browser, location,
        // launcher, nativeAd.
        if (!mapCardViews.containsKey("launcher")) {
            mapCardViews.put("launcher", new LauncherCard(context));
        }

        if (!mapCardViews.containsKey("nativeAd") &&
                !isLauncherInstalledCardsToHome &&
                isNativeAdActive) {
            mapCardViews.put("nativeAd", new NativeAdCard((Activity) context));
        }

        if (!mapCardViews.containsKey("location")) {
            mapCardViews.put("location", new LocationCard(context));
        }

        if (!mapCardViews.containsKey("browser")) {
            mapCardViews.put("browser", new BrowserCard(context));
        }

        return mapCardViews;
    }

    /**
     * Returns true only when UserManager allows the disclaimer and an EU country name is found; in
     * that case an "eu_disclaimer" show event is sent. No view is created here.
     */
    public static boolean showEuropeanDisclaimerView() {
        boolean europeDisclaimerCardDisplayed = false;
        if (UserManager.shouldShowEuropeanDisclaimer()) {
            String countryName = EuropeCheckerUtils.getUserEUCountry();
            if (countryName != null) {
                AnalyticsUtils.sendEvent("eu_disclaimer",
                        "show",
                        countryName);
                europeDisclaimerCardDisplayed = true;
            }
        }
        return europeDisclaimerCardDisplayed;
    }

}
