/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no config server is
 * reached here. A fetch completes successfully at once with nothing new, so nothing is activated
 * and every key answers its default (false unless setDefaults gives one).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private final Map<String, Object> defaults = new HashMap<>();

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

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    public boolean getBoolean(String key) {
        // A default given as the string "true" reads false here; Firebase Remote Config reads it
        // as true.
        return Boolean.TRUE.equals(defaults.get(key));
    }
}
