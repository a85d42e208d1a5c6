/*
 * Persists one set of VPN credentials in shared preferences as JSON, with its expiry time, country
 * and a format version, and caches the parsed object in memory. Both lookups require an unexpired
 * record, and the country lookup also requires a matching version and country. A failed check
 * wipes the stored credentials and expiry.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.caketube.CredentialsRepository;
import com.anchorfree.hydrasdk.api.response.Credentials;
import com.google.gson.Gson;

public class CredentialsStorage implements CredentialsRepository {

    /**
     * A stored record with another version number fails isValid, so the country lookup resets it.
     */
    private static final int VERSION = 2;

    private static final String KEY_EXP_DATE = "com.anchorfree.caketubesdk.credentials.EXP_DATE";
    private static final String KEY_CREDENTIALS = "com.anchorfree.caketubesdk.credentials.CREDENTIALS";
    private static final String KEY_VERSION = "com.anchorfree.caketubesdk.credentials.VERSION";
    private static final String KEY_COUNTRY = "com.anchorfree.caketubesdk.credentials.COUNTRY";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private Credentials credentials;


    public CredentialsStorage(Context context) {
        this.prefs = context.getSharedPreferences("com.bradaza.caketube.prefs", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void store(Credentials credentials, ConnectionType connectionType) {
        // Setting the cache first lets parseCredentials return this object without rereading;
        // apply() writes to disk asynchronously.
        this.credentials = credentials;
        prefs.edit()
                .putLong(KEY_EXP_DATE, credentials.getExpireTime())
                .putString(KEY_CREDENTIALS, gson.toJson(credentials))
                .putString(KEY_COUNTRY, credentials.getCountry())
                .putInt(KEY_VERSION, VERSION)
                .apply();
    }

    @Override
    public Credentials credentials(String country, ConnectionType connectionType) {
        if (isValid(country)) {
            return parseCredentials();
        }
        reset();
        return null;
    }

    @Override
    public Credentials credentials() {
        if (isNotExpired()) {
            return parseCredentials();
        }
        reset();
        return null;
    }

    /**
     * Reads preferences only while the cache is empty; an empty body or JSON that fails to parse
     * leaves null to return.
     */
    private Credentials parseCredentials() {
        if (credentials == null) {
            String body = prefs.getString(KEY_CREDENTIALS, "");
            if (!TextUtils.isEmpty(body)) {
                try {
                    credentials = gson.fromJson(body, Credentials.class);
                } catch (Exception e) {
                }
            }
        }
        return credentials;
    }

    @Override
    public void reset() {
        // Country and version stay stored; with the expiry gone, isNotExpired reads 0 and fails
        // until the next store.
        credentials = null;
        prefs.edit()
                .remove(KEY_CREDENTIALS)
                .remove(KEY_EXP_DATE)
                .apply();
    }

    @Override
    public void willLoadFor(String country) {
        // do nothing
    }

    private boolean isValid(String country) {
        if (prefs.getInt(KEY_VERSION, 0) != VERSION) {
            return false;
        }
        // A null or empty country accepts any stored country.
        if (TextUtils.isEmpty(country)) {
            return isNotExpired();
        } else {
            return country.equals(prefs.getString(KEY_COUNTRY, "")) && isNotExpired();
        }
    }

    private boolean isNotExpired() {
        // A missing expiry defaults to 0, which is always in the past; an expiry equal to the
        // current millisecond still counts as valid.
        return prefs.getLong(KEY_EXP_DATE, 0) >= System.currentTimeMillis();
    }
}
