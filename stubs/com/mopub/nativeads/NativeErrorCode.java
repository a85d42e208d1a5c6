/*
 * Stand-in for the MoPub SDK NativeErrorCode (com.mopub.nativeads): why a native ad request
 * failed.
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
