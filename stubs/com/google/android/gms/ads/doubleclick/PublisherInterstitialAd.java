/*
 * Stand-in for Google Mobile Ads PublisherInterstitialAd: no ad server is reached here, so an ad
 * never loads. loadAd reports onAdFailedToLoad (no fill) on the main thread, isLoaded() stays
 * false and show() does nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private static final String TAG = "PublisherInterstitialAd";
    /** The "no fill" error code of an ad request. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "show: no ad loaded");
    }
}
