/*
 * Stand-in for the MoPub SDK MoPubNative (com.mopub.nativeads): requests native ads for an ad
 * unit. No ad server is reached here, so every request fails at once with NETWORK_NO_FILL.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MoPubNative {

    private static final String TAG = "MoPubNative";

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubStaticNativeAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Activity activity, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        Log.d(TAG, "makeRequest " + adUnitId + ": no fill");
        // Fails before makeRequest returns; MoPub reports the result on a later callback.
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }
}
