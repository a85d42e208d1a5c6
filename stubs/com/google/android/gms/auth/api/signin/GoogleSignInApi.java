/*
 * Stand-in for Google Play services GoogleSignInApi (com.google.android.gms.auth.api.signin): no
 * Google account is on this device, so a sign-in answers "not signed in" (an unsuccessful result).
 * Only a test's own call to setSignedInAccount(...) gives an account; the next sign-in result
 * (from a non-null result intent) then carries it, until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    /** Action of the intent that starts a sign-in. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount signedInAccount;

    /** Test hook: the account the next sign-in gives (null: not signed in). */
    public static synchronized void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        synchronized (GoogleSignInApi.class) {
            return new GoogleSignInResult(data == null ? null : signedInAccount);
        }
    }

    /**
     * Returns nothing here; the real signOut gives a PendingResult<Status>.
     */
    public void signOut(GoogleApiClient client) {
        setSignedInAccount(null);
    }
}
