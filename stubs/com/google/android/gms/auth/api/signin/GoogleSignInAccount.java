/*
 * Stand-in for Google Play services GoogleSignInAccount (com.google.android.gms.auth.api.signin):
 * the signed-in Google account. Made only by a test (see GoogleSignInApi.setSignedInAccount).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;
    private final String email;

    public GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
