/*
 * Shows the logged user's name, or an anonymous label, and either the premium plan text or the
 * free bandwidth left. A logged-in user who is not anonymous also gets a log-out button, which
 * clears the stored user data and closes the screen with RESULT_OK.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.util.Locale;

/**
 * The logged user's account (name and plan) and a log out for a logged-in user. Started by
 * AccountClickListener for result 1515; answers RESULT_OK when the account changed (logged out),
 * so home loads the user again.
 */
public class AccountAndSupportActivity extends AppCompatActivity {
    private static final String TAG = "AccountAndSupport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_support);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getLoggedUser must return a user here, because getUsername is called on it straight
        // away.
        RocketVPNUser user = UserManager.getInstance().getLoggedUser();
        boolean anonymous = UserManager.isAnonUser(user.getUsername());

        TextView txtUsername = (TextView) findViewById(R.id.activity_account_and_support_username_text);
        TextView txtPlan = (TextView) findViewById(R.id.activity_account_and_support_plan_text);
        Button logOutButton = (Button) findViewById(R.id.activity_account_and_support_log_out_button);

        txtUsername.setText(anonymous ? getString(R.string.account_anonymous) : user.getUsername());

        if (user.isPremium()) {
            txtPlan.setText(user.getPlanInfo());
        } else {
            // Bandwidth is kept in bytes; shown in MB with two decimals, never below 0.
            float remaining = (UserManager.getTotalBandwidth() - UserManager.getUsedBandwidth()) / 1048576f;
            txtPlan.setText(getString(R.string.account_free_plan,
                    String.format(Locale.US, "%.2f", Math.max(remaining, 0f))));
        }

        // Anonymous users and users who are not logged in have the button hidden rather than
        // disabled, so they see no log-out at all.
        if (!anonymous && user.isLoggedIn()) {
            logOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_MAIN_MENU,
                            AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_LOG_OUT);
                    Log.d(TAG, "log out");
                    // The data is cleared before setResult and finish, so a caller that reloads on
                    // RESULT_OK reads the cleared state.
                    UserManager.clearUserData();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            logOutButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar acts like the back key; every other item goes to the default
        // handling.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
