/*
 * Stand-in for Google Play services InstanceID (com.google.android.gms.iid): no Google server is
 * reached; the token for a sender is made on the device and kept until deleted.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

    private static InstanceID sInstance;

    private final Map<String, String> tokens = new HashMap<>();

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) {
        String key = authorizedEntity + "/" + scope;
        if (!tokens.containsKey(key)) {
            // Made at once; the real call blocks on the network.
            tokens.put(key, UUID.randomUUID().toString().replace("-", ""));
        }
        return tokens.get(key);
    }
}
