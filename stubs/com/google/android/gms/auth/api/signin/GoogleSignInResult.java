/*
 * Stand-in for Google Play services GoogleSignInResult (com.google.android.gms.auth.api.signin):
 * the outcome of a sign-in; successful when it carries an account.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
