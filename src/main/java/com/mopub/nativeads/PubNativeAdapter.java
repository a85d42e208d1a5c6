/*
 * Serves native ads from a local cache that is refilled in batches of ten through an ad request
 * library. loadNativeAd checks the app token from server extras; if it matches the stored token
 * and the last fetch is at most ten minutes old it serves from the cache, otherwise it fetches. A
 * successful fetch stores a timestamp and the ad list as JSON in default SharedPreferences, then
 * serves one ad by taking it off the head of the list and writing the rest back. Each served ad
 * becomes a PubNativeStaticAd, which fills the native fields and pre-caches its images before
 * telling the listener it has loaded.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.pubnative.library.request.PubnativeRequest;
import net.pubnative.library.request.model.PubnativeAdModel;

public class PubNativeAdapter extends CustomEventNative implements PubnativeRequest.Listener {

    private final static String logTag = PubNativeAdapter.class.getName();
    /**
     * Used both as the server-extras key and as the request parameter name for the token.
     */
    protected static final String SERVER_APP_TOKEN_KEY = "app_token";

    /**
     * Set anew on each loadNativeAd; appContext is the one used for every preference read and
     * write.
     */
    private Context                                 context;
    private Context                                 appContext;
    private CustomEventNativeListener               listener;

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {

        Log.v(logTag, "loadNativeAd");

        if (context == null || customEventNativeListener == null) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        this.context = context;
        this.appContext = this.context.getApplicationContext();
        this.listener = customEventNativeListener;

        // A missing extras map or an empty token is reported as a configuration error instead of
        // fetching.
        boolean hasAppToken = serverExtras != null && !TextUtils.isEmpty(serverExtras.get(SERVER_APP_TOKEN_KEY));

        if (hasAppToken) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            String savedAppToken   = prefs.getString("net.pubnative.app_token", null);
            String currentAppToken = serverExtras.get(SERVER_APP_TOKEN_KEY);

            // A new token replaces the stored one; this load still refetches with it, and later
            // loads compare against it.
            if(!currentAppToken.equals(savedAppToken)) {
                prefs.edit().putString("net.pubnative.app_token", currentAppToken).commit();
            }

            // serve from cache only when the token matches and the cache is at most 10 minutes old
            if(currentAppToken.equals(savedAppToken) && System.currentTimeMillis() - prefs.getLong("net.pubnative.timestamp", 0) <= 600000) {
                serveAd();
            } else {
                cacheAds();
            }
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * An empty cache starts a fetch, and a successful fetch calls serveAd again with the refilled
     * list.
     */
    private void serveAd() {
        Log.v(logTag, "serveAd");

        PubnativeAdModel adModel = getCachedAd();
        if (adModel != null) {
            new PubNativeStaticAd(appContext, adModel, new ImpressionTracker(context), new NativeClickHandler(context), listener);
        } else {
            cacheAds();
        }
    }

    /**
     * Takes the first cached ad and writes the rest back; with 10 cached it returns one and stores
     * 9. A missing or unparsable cache returns null.
     */
    private PubnativeAdModel getCachedAd() {
        Log.v(logTag, "getCachedAd");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String cachedAdsString = prefs.getString("net.pubnative.ad_cache", null);
        PubnativeAdModel adModel = null;
        ArrayList<PubnativeAdModel> cachedAdsList = null;

        try{
            cachedAdsList = new Gson().fromJson(cachedAdsString, new TypeToken<List<PubnativeAdModel>>(){}.getType());
        } catch(Exception e) {}

        if(cachedAdsList != null && cachedAdsList.size() > 0) {
            adModel = cachedAdsList.get(0);
            cachedAdsList.remove(0);
            Log.v(logTag, "CACHE: Used - " + cachedAdsList.size() + " ads remaining");
            setCachedAds(cachedAdsList);
        }

        return adModel;
    }

    /**
     * A serialization failure is reported to the listener as INVALID_RESPONSE.
     */
    private void setCachedAds (ArrayList<PubnativeAdModel> cachedAdsList) {
        Log.v(logTag, "setCachedAds");
        try {
            String json = new Gson().toJson(cachedAdsList);
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("net.pubnative.ad_cache", json).commit();
            Log.v(logTag, "CACHE: Updated - " + cachedAdsList.size() + " ads remaining");
        } catch(Exception e) {
            listener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
        }
    }

    /**
     * Sends the token stored in preferences, which loadNativeAd has just updated, and asks for 10
     * ads at once.
     */
    private void cacheAds() {
        Log.v(logTag, "cacheAds");

        String appToken = PreferenceManager.getDefaultSharedPreferences(appContext).getString("net.pubnative.app_token", null);

        PubnativeRequest request = new PubnativeRequest();

        request.setParameter(SERVER_APP_TOKEN_KEY, appToken);
        request.setParameter("ad_count", "10");

        request.start(appContext, PubnativeRequest.Endpoint.NATIVE, this);
    }

    /**
     * The timestamp is written before the list, so the ten-minute window counts from this fetch;
     * an empty or null result is reported as no fill.
     */
    @Override
    public void onPubnativeRequestSuccess(PubnativeRequest request, List<PubnativeAdModel> ads) {
        Log.v(logTag, "onPubnativeRequestSuccess");

        if (ads != null && ads.size() > 0) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("net.pubnative.timestamp", System.currentTimeMillis()).commit();
            setCachedAds((ArrayList<PubnativeAdModel>) ads);
            serveAd();
        } else {
            listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Any request failure is reported as an invalid request, whatever the exception.
     */
    @Override
    public void onPubnativeRequestFailed(PubnativeRequest request, Exception exception) {
        Log.v(logTag, "onPubnativeRequestFailed: " + exception);

        listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
    }

    /**
     * Construction fills in the ad and starts image pre-caching; the listener hears of the ad only
     * through the image callbacks below.
     */
    class PubNativeStaticAd extends StaticNativeAd implements NativeImageHelper.ImageListener {

        private final String                            logTag = PubNativeStaticAd.class.getName();

        private Context                                 context;
        private ImpressionTracker                       impressionTracker;
        private NativeClickHandler                      clickHandler;
        private PubnativeAdModel                        adModel;
        private CustomEventNative.CustomEventNativeListener listener;

        public PubNativeStaticAd(Context context, PubnativeAdModel adModel, ImpressionTracker impressionTracker, NativeClickHandler clickHandler, CustomEventNative.CustomEventNativeListener listener) {
            this.context            = context.getApplicationContext();
            this.impressionTracker  = impressionTracker;
            this.clickHandler       = clickHandler;
            this.adModel            = adModel;
            this.listener           = listener;

            Log.v(logTag, "fillIn");

            setTitle(this.adModel.getTitle());
            setText(this.adModel.getDescription());
            setIconImageUrl(this.adModel.getIconUrl());
            setMainImageUrl(this.adModel.getBannerUrl());
            setCallToAction(this.adModel.getCtaText());
            setClickDestinationUrl(this.adModel.getClickUrl());
            // Registers the ad's "impression" beacon as the impression tracker URL.
            addImpressionTracker(this.adModel.getBeacon("impression"));

            Log.v(logTag, "cacheImages");

            // Pre-caches the icon and main image; the outcome arrives in onImagesCached or
            // onImagesFailedToCache.
            NativeImageHelper.preCacheImages(this.context, Arrays.asList(new String[]{getIconImageUrl(), getMainImageUrl()}), this);
        }

        @Override
        public void prepare(View view) {
            Log.v(logTag, "prepare");

            // The tracker later calls recordImpression, and the click handler calls handleClick
            // for this view.
            impressionTracker.addView(view, this);
            clickHandler.setOnClickListener(view, this);
        }

        @Override
        public void clear(View view) {
            Log.v(logTag, "clear");

            // Undoes prepare for this view so it can be reused for another ad.
            impressionTracker.removeView(view);
            clickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            Log.v(logTag, "destroy");

            impressionTracker.destroy();
        }

        @Override
        public void recordImpression(View view) {
            Log.v(logTag, "recordImpression");

            // Called by the impression tracker once the view qualifies as seen.
            notifyAdImpressed();
        }

        @Override
        public void handleClick(View view) {
            Log.v(logTag, "handleClick");

            // The click is reported before the destination URL is opened.
            notifyAdClicked();
            clickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);
        }

        @Override
        public void onImagesCached() {
            Log.v(logTag, "onImagesCached");
            Log.v(logTag, "invokeLoaded");
            
            // Loaded is reported only once both images are cached, so the ad is not displayed
            // without them.
            if (listener!=null) {
            	listener.onNativeAdLoaded(this);
            }
        }

        @Override
        public void onImagesFailedToCache(NativeErrorCode errorCode) {
            Log.v(logTag, "cacheImages - onImagesFailedToCache: " + errorCode);
            Log.v(logTag, "invokeFailed: " + errorCode);
            
            if (listener!=null) {
            	listener.onNativeAdFailed(errorCode);
            }
        }
    }
}
