package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.fragments.CreateAccountFragment;

/**
 * Hosts CreateAccountFragment, which sets this activity's result and finishes it.
 */
public class CreateAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            CreateAccountFragment fragment = new CreateAccountFragment();
            // The fragment reads "productId" from its arguments, so they must not be null.
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras != null ? extras : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
