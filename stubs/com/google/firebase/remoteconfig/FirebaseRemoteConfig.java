/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no config server is
 * reached here. A fetch completes successfully at once with nothing new, so nothing is activated
 * and every key answers its default (no defaults are set, so false).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> fetch() {
        return new Task<>(true);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return fetch();
    }

    /** True when fetched values were activated; a fetch here brings none. */
    public boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
