package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder so BrowserActivity compiles on the browser branch; the real screen replaces it at
 * merge.
 */
public class ConnectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(200);
        finish();
    }
}
