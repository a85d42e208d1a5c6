/*
 * Adds Google Sign-In on top of BillingActivity. onCreate builds and connects a GoogleApiClient
 * that asks for the account email, and googleLoginButtonClicked starts the sign-in screen with
 * request code 0. onActivityResult turns a successful sign-in into a username, password and email
 * and passes them to whatever googleLogin a subclass has set. All these methods share the one
 * client, and onDestroy signs it out and disconnects it.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.fragments.GoogleLoginFragmentsCallbacks;
import com.ixravel.rocketvpn.utils.Security;

public abstract class GoogleLoginAndBillingBaseActivity extends BillingActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleLoginFragmentsCallbacks {

    /**
     * Receives the credentials built from a Google account; subclasses assign googleLogin, and
     * while it is null a successful sign-in is dropped.
     */
    public interface GoogleLogin {
        void logIn(String username, String password, String googleEmail);
    }

    protected GoogleLogin googleLogin;
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DEFAULT_SIGN_IN gives the account id, and requestEmail adds the email that
        // onActivityResult reads through getEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Sign-out and disconnect run only on a connected client, so a client that never connected
        // is left as it is.
        if(googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /** Try to reconnect client when connection fails */
        if (!googleApiClient.isConnected()) {
            // Reconnects only when the client is not already connected, so a failure report on a
            // live client does nothing.
            googleApiClient.reconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the one googleLoginButtonClicked uses; every other code goes only to
        // BillingActivity through the super call above.
        if(requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Signed in successfully
                GoogleSignInAccount acct = result.getSignInAccount();
                String id = acct.getId();
                String email = acct.getEmail();
                // The username wraps the account id in two string resources, e.g. id 42 gives
                // prefix + "42" + suffix.
                String username = getString(R.string.username_google_prefix) + id + getString(R.string.username_google_suffix);
                // The password is the first eight characters of Security.md5 applied to the id, so
                // the same Google account always yields the same password.
                String password = Security.md5(id).substring(0, 8);

                if(googleLogin != null) {
                    googleLogin.logIn(username, password, email);
                }
            }
            // Runs after every sign-in attempt, whether it succeeded or not, so the client is
            // usable for the next click.
            if(!googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }

    }

    @Override
    public void googleLoginButtonClicked() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 0 routes the result to the branch in onActivityResult.
        startActivityForResult(signInIntent, 0);
    }
}
