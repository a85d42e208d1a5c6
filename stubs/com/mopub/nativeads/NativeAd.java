/*
 * Stand-in for the MoPub SDK NativeAd (com.mopub.nativeads): a loaded native ad. No ad loads
 * here, so none is ever made.
 */
package com.mopub.nativeads;

public final class NativeAd {

    private NativeAd() {
    }
}
