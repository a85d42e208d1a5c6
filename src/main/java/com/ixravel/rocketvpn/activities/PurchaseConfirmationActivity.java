/*
 * Hosts PurchaseConfirmationFragment. It copies its three intent extras into the fragment's
 * arguments under the same keys. The fragment, or any caller, can register an
 * OnBackPressedListener, which then takes over the back press.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.fragments.PurchaseConfirmationFragment;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

public class PurchaseConfirmationActivity extends AppCompatActivity {

    public interface OnBackPressedListener {
        void doBack();
    }

    public static final String EXTRA_IS_EXISTING_USER = "is_existing_user";
    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PURCHASE_TYPE = "purchaseType";

    /**
     * Set through setOnBackPressedListener; while it is non-null, the back press goes only to it.
     */
    protected OnBackPressedListener mOnBackPressedListener;

    /**
     * Builds the launch intent with the extras that onCreate passes on to the fragment.
     */
    public static Intent getIntent(Context context, boolean isExistingUser, RocketVPNUser user, String purchaseType) {
        Intent intent = new Intent(context, PurchaseConfirmationActivity.class);
        intent.putExtra(EXTRA_IS_EXISTING_USER, isExistingUser);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_PURCHASE_TYPE, purchaseType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Purchase Confirmation");

        setContentView(R.layout.activity_purchase_confirmation);

        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // a second copy is not added.
        if (savedInstanceState == null) {
            PurchaseConfirmationFragment fragment = new PurchaseConfirmationFragment();
            // Defaults to false when the extra is absent.
            boolean isExistingUser = getIntent().getBooleanExtra(EXTRA_IS_EXISTING_USER, false);
            RocketVPNUser user = (RocketVPNUser) getIntent().getExtras().get(EXTRA_USER);
            String purchaseType = (String) getIntent().getExtras().get(EXTRA_PURCHASE_TYPE);

            Bundle arguments = new Bundle();
            arguments.putBoolean(EXTRA_IS_EXISTING_USER, isExistingUser);
            // The same keys are reused, so the fragment reads its arguments with the activity's
            // EXTRA_ constants.
            arguments.putParcelable(EXTRA_USER, user);
            arguments.putString(EXTRA_PURCHASE_TYPE, purchaseType);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // A registered listener replaces the default back behaviour, so the activity does not
        // finish unless the listener does it.
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.doBack();
        } else {
            super.onBackPressed();
        }
    }
}
