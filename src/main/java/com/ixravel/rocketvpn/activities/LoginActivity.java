package com.ixravel.rocketvpn.activities;

import android.os.Bundle;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.fragments.LoginFragment;

/**
 * Hosts LoginFragment. The Google sign-in button of the fragment and the sign-in result go
 * through the base activity, which hands the account to the fragment.
 */
public class LoginActivity extends GoogleLoginAndBillingBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        LoginFragment loginFragment;
        if (savedInstanceState == null) {
            loginFragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, loginFragment).commit();
        } else {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        googleLogin = loginFragment;
    }
}
