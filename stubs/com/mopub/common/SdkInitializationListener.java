/*
 * Stand-in for the MoPub SDK SdkInitializationListener (com.mopub.common): told when the SDK has
 * finished initialising.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
