/*
 * Stand-in for the MoPub SDK MoPubStaticNativeAdRenderer (com.mopub.nativeads): renders a static
 * native ad into the views its ViewBinder names.
 */
package com.mopub.nativeads;

public final class MoPubStaticNativeAdRenderer {

    private final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
