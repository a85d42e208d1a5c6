/*
 * Shows the screen that confirms a finished purchase and then sends the user home. The activate
 * button and the host activity's back press both lead into finishPurchase, and two flags make sure
 * only the first of them does. finishPurchase links accounts in the background for new users,
 * marks the user as logged in and stores them. It then resets VPN notifications and opens the home
 * screen with a new, cleared task.
 */
package com.ixravel.rocketvpn.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.activities.PurchaseConfirmationActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;

public class PurchaseConfirmationFragment extends Fragment implements View.OnClickListener,
        PurchaseConfirmationActivity.OnBackPressedListener {

    /**
     * Each flag is set by one of the two triggers and checked by the other, so whichever comes
     * first, the activate click or the back press, runs finishPurchase alone.
     */
    private boolean activateClicked = false;
    private boolean backPressed = false;
    private RocketVPNUser user;
    private PurchaseConfirmationActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_purchase_confirmation, container, false);

        v.findViewById(R.id.activate).setOnClickListener(this);

        TextView title2 = (TextView) v.findViewById(R.id.title2);
        TextView message1 = (TextView) v.findViewById(R.id.message1);

        Bundle args = getArguments();
        // user is assigned only when the existing-user key is present, and finishPurchase then
        // dereferences it.
        if (args != null && args.containsKey("is_existing_user")) {
            user = (RocketVPNUser)args.get("user");
            // Existing users get the welcome-back title and message; otherwise the layout's
            // default texts stay.
            if (args.getBoolean("is_existing_user")) {
                title2.setText(R.string.welcome_back);
                message1.setText(R.string.activate_your_account_);
            }
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a PurchaseConfirmationActivity, and registering here
        // routes its back presses to doBack.
        activity = (PurchaseConfirmationActivity)getActivity();
        activity.setOnBackPressedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate:
                activateClicked = true;
                if (!backPressed) {
                    finishPurchase();
                }
                break;
            default:
                break;
        }
    }

    private void finishPurchase() {
        Bundle args = getArguments();
        // Account linking runs only when the key is present and false, that is, for a new user.
        if (args != null && args.containsKey("is_existing_user") && !args.getBoolean("is_existing_user")) {
            final String packageType = args.getString("purchaseType");
            // The task runs off the main thread and is never awaited, so the steps below run at
            // once; a failure to link is only logged to Crashlytics.
            AsyncTask linkAccountTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) { return linkAccounts(); }
                private Void linkAccounts() {
                    try {
                        RocketVPNUser anonUser = UserManager.getAnonUser();
                        UserManager.linkUser(anonUser.getUsername(), user.getUsername(), packageType);
                    } catch (RocketVPNException e) {
                        Crashlytics.logException(e);
                    }
                    return null;
                }
            };
            linkAccountTask.execute();
        }

        // These steps run for both new and existing users.
        user.setLoggedIn(true);
        UserManager.setUserToken("");
        UserManager.storeUser(user);

        VPNManager.resetNotifications();

        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("from_purchase", true);
        // The cleared top together with the new task makes HomeActivity the root, so back does not
        // return to this confirmation flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    public void doBack() {
        backPressed = true;
        if (!activateClicked) {
            finishPurchase();
        }

    }
}
