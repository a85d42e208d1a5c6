/*
 * Shows the password reset page by placing ResetPasswordFragment in the container.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.fragments.ResetPasswordFragment;

/**
 * Hosts ResetPasswordFragment (the password reset page).
 */
public class ResetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ResetPasswordFragment()).commit();
        }
    }
}
