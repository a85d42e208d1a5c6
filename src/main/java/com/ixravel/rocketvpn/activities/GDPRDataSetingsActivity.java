/*
 * Lets the user change the data-collection consent. The switch starts from the stored UserManager
 * value. Tapping its row toggles it, but nothing is saved until Accept. Accept stores the choice,
 * turns the data-collecting SDKs on or off to match, and returns RESULT_OK. The Up arrow returns
 * RESULT_CANCELED and keeps the stored value.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.GDPRUtils;

public class GDPRDataSetingsActivity extends AppCompatActivity implements View.OnClickListener {

    SwitchCompat allowDataCollectSwitch;
    LinearLayout allowDataCollectLayout;
    View acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprdata_setings);

        getSupportActionBar().setTitle(R.string.back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        allowDataCollectSwitch = (SwitchCompat) findViewById(R.id.sw_allow_data_collect);
        allowDataCollectSwitch.setChecked(UserManager.isUserDataCollectionAllowed());

        allowDataCollectLayout = (LinearLayout) findViewById(R.id.ll_allow_data_collect);
        acceptButton = findViewById(R.id.tv_accept);

        allowDataCollectLayout.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_allow_data_collect:
                // The whole row acts as the toggle, so a tap anywhere on it flips the switch.
                allowDataCollectSwitch.setChecked(!allowDataCollectSwitch.isChecked());
                break;
            case R.id.tv_accept:
                // The saved preference and the SDK state are both set from the same switch value,
                // so they match.
                UserManager.setUserDataCollectionAllowed(allowDataCollectSwitch.isChecked());

                if (allowDataCollectSwitch.isChecked()) {
                    GDPRUtils.enableDataCollectingSDKs(this);
                } else {
                    GDPRUtils.disableDataCollectingSDKs(this);
                }

                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Up is a cancel: the switch value is dropped and the caller gets RESULT_CANCELED.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        return true;
    }


    /**
     * Uses startActivity, so the result code set here is not delivered to this caller;
     * GDPRDisclaimerActivity uses startActivityForResult to receive it.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GDPRDataSetingsActivity.class);
        context.startActivity(intent);
    }
}
