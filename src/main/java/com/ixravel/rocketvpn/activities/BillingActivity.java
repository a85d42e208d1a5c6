package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.BillingManager;

/**
 * Base of the screens that sell: owns the billing processor, buys a product by its type and hands
 * a finished purchase to onPurchaseComplete.
 */
public abstract class BillingActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = BillingActivity.class.getSimpleName();

    protected BillingProcessor mBillingProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, so subclasses can buy once their own onCreate has called super;
        // onBillingInitialized follows when billing is ready.
        mBillingProcessor = new BillingProcessor(this, getString(R.string.billing_license_key), this);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, so the billing binding ends with the activity.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Subscriptions (a product id containing "subs") are subscribed to, anything else is bought.
     * When billing cannot start the purchase, the user is told.
     */
    void buyPremium(String productId) {
        boolean started;
        if (BillingManager.PRODUCT_TYPE_SUBSCRIPTION.equals(BillingManager.getProductType(productId))) {
            started = mBillingProcessor.subscribe(this, productId);
        } else {
            started = mBillingProcessor.purchase(this, productId);
        }
        // false means no purchase screen opened, so the user is told here instead of waiting.
        if (!started) {
            Log.d(TAG, "buyPremium() - Billing could not start the purchase of " + productId);
            showBillingUnavailable();
        }
    }

    /**
     * A purchase made or restored; the screens that sell override it.
     */
    public void onPurchaseComplete(TransactionDetails details, boolean restored) {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // A new purchase always passes restored=false; this class never passes true.
        onPurchaseComplete(details, false);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "onBillingError() - Error code: " + errorCode);
        // A purchase the user cancelled is no error to tell.
        if (errorCode == Constants.BILLING_RESPONSE_RESULT_USER_CANCELED) {
            return;
        }
        showBillingUnavailable();
    }

    /**
     * The store page's bridge and the billing library call from their own threads; the message
     * shows on the UI thread.
     */
    private void showBillingUnavailable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BillingActivity.this, getString(R.string.billing_unavailable), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBillingInitialized() {
        // Prices are loaded only after billing reports it is ready.
        BillingManager.getPricesAndNumbers(mBillingProcessor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to billing before super, whatever the request code.
        mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
