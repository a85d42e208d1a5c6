/*
 * Stores, reads and removes one access token string in private shared preferences, under key names
 * that AFClientService defines. Writes go through apply, so they are queued rather than awaited.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.caketube.TokenRepository;

/**
 * Keeps the API access token in the caketube private preferences, under the session key.
 */
public class AccessTokenRepository implements TokenRepository {

    private final SharedPreferences prefs;

    public AccessTokenRepository(Context context) {
        this.prefs = context.getSharedPreferences(AFClientService.KEY_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String getToken() {
        return prefs.getString(AFClientService.KEY_SESSION, null);
    }

    @Override
    public void store(String token) {
        prefs.edit().putString(AFClientService.KEY_SESSION, token).apply();
    }

    @Override
    public void clear() {
        prefs.edit().remove(AFClientService.KEY_SESSION).apply();
    }

    @Override
    public boolean isValid() {
        // An absent token (null) and an empty string both count as invalid.
        return !TextUtils.isEmpty(getToken());
    }
}
