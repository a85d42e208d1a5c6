/*
 * Drives the login screen: email/password login, and a two-step Google login that the host
 * activity starts through logIn. Each path fetches the account from UserManager on AsyncTask's
 * thread pool. Back on the main thread, it shows an unknown-account dialog, opens purchase
 * confirmation for premium users, or stores a non-premium user as logged in and opens the web
 * store; the last two cases finish the activity. The host must implement
 * GoogleLoginFragmentsCallbacks. The shared progressDialog is created by whichever task first
 * shows it and is reused afterwards.
 */
package com.ixravel.rocketvpn.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.GoogleLoginAndBillingBaseActivity;
import com.ixravel.rocketvpn.activities.PurchaseConfirmationActivity;
import com.ixravel.rocketvpn.activities.ResetPasswordActivity;
import com.ixravel.rocketvpn.activities.WebStoreActivity;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

/**
 * Serves as the text watcher for both fields and the click listener for all three buttons. It
 * implements GoogleLogin so the host activity can pass Google credentials back through logIn.
 */
public class LoginFragment extends Fragment implements TextWatcher, View.OnClickListener
        , GoogleLoginAndBillingBaseActivity.GoogleLogin{

    private EditText emailInput, passwordInput;
    private Button loginButton, forgotPasswordButton;
    /**
     * Shared by all login tasks. googleAccountLogin dismisses it without showing it, so that path
     * expects the dialog from an earlier task.
     */
    ProgressDialog progressDialog;
    private GoogleLoginFragmentsCallbacks callbacks;
    private View rootView;

    public LoginFragment() {
    }

    private void assignViews(View v) {
        rootView = v;
        emailInput = (EditText) v.findViewById(R.id.email);
        passwordInput = (EditText) v.findViewById(R.id.password);
        loginButton = (Button) v.findViewById(R.id.login);
        forgotPasswordButton = (Button) v.findViewById(R.id.forgot_password);
    }

    /**
     * Registers this fragment as the watcher for both fields, so one onTextChanged serves both.
     */
    private void initValues(View v) {


        emailInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        assignViews(view);
        initValues(view);

        // The Google button is wired here rather than in initValues, and its click is forwarded to
        // the host through callbacks.
        view.findViewById(R.id.google_plus_login_button).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // GoogleLoginFragmentsCallbacks.
        callbacks = (GoogleLoginFragmentsCallbacks) activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resizes the window when the soft keyboard opens, so the layout shrinks instead of being
        // covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String password = passwordInput.getText().toString();
        loginButton.setEnabled((password.length() >= CreateAccountFragment.MIN_PASSWORD_LENGTH) && (CreateAccountFragment.isValidEmail(emailInput.getText())));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_plus_login_button:
                AnalyticsUtils.sendEvent("login"
                        , "click"
                        , "login_google");
                // Only forwards the tap; the host decides what sign-in follows.
                callbacks.googleLoginButtonClicked();
                break;
            case R.id.forgot_password:
                // Opens the reset screen without finishing this one, so back returns to login.
                startActivity(new Intent(getActivity(),ResetPasswordActivity.class));
            break;
            case R.id.login:
                AnalyticsUtils.sendEvent("login"
                        , "click"
                        , "login_email");

                // The credentials are read on the main thread before the task starts, because the
                // background step must not read the views.
                final String email = emailInput.getText().toString();
                final String password = passwordInput.getText().toString();

                if (getActivity() != null && !getActivity().isFinishing()) {
                    // THREAD_POOL_EXECUTOR lets this lookup run alongside other AsyncTasks instead
                    // of queueing behind them on the default serial executor.
                    new AsyncTask() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(getString(R.string.logging));
                            }
                            progressDialog.show();
                        }

                        @Override
                        protected RocketVPNUser doInBackground(Object[] params) {
                            return fetchUser();
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            RocketVPNUser user = (RocketVPNUser) result;

                            // Skips all UI work if the activity closed during the lookup.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                progressDialog.dismiss();

                                // A null user means the lookup failed or found nothing. Subscribe
                                // opens the web store's server products view, and Retry only
                                // closes the dialog so the user can edit the fields.
                                if (user == null) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.unknown_account))
                                            .setMessage(getString(R.string.we_dont_reconize_))
                                            .setNegativeButton(getString(R.string.subscribe).toUpperCase(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AnalyticsUtils.sendEvent("login"
                                                            , "click"
                                                            , "unknown_account_subscribe");
                                                    Intent intent = WebStoreActivity.getIntent(getActivity(), WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS);
                                                    startActivity(intent);

                                                }
                                            })
                                            .setPositiveButton(getString(R.string.retry).toUpperCase(), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create().show();
                                } else {
                                    // The entered credentials are written onto the returned user
                                    // before it is passed on or stored.
                                    user.setUsername(email);
                                    user.setPassword(password);
                                    // Premium accounts go to purchase confirmation tagged with the
                                    // email category and are not stored here. Other accounts are
                                    // stored as logged in and sent to the web store.
                                    if (user.isPremium()) {
                                        user.setAccountCategory("email");
                                        Intent intent = PurchaseConfirmationActivity.getIntent(getActivity(), true, user, null);
                                        startActivity(intent);
                                    } else {
                                        user.setLoggedIn(true);
                                        UserManager.storeUser(user);

                                        Intent intent = WebStoreActivity.getIntent(getActivity(), WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS);
                                        startActivity(intent);
                                    }
                                    // Both found-user branches close the login activity, so it is
                                    // no longer in the back stack.
                                    getActivity().finish();
                                }
                            }

                        }

                        // Runs in the background and passes an empty third argument, where both
                        // Google paths pass google. The elapsed milliseconds of getUser are sent
                        // as a loading timing only when the call returns. On RocketVPNException it
                        // logs and returns null.
                        private RocketVPNUser fetchUser() {
                            RocketVPNUser user = null;

                            try {
                                long startTime = System.currentTimeMillis();

                                user = UserManager.getUser(email, password, "");

                                long endTime = System.currentTimeMillis();
                                AnalyticsUtils.sendTiming("loading"
                                        , (endTime - startTime)
                                        , "user"
                                        , "login");
                            } catch (RocketVPNException e) {
                                // The method name comes from the exception's first stack frame,
                                // meaning the method where it was created.
                                Log.d("LoginFragment", e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                            }

                            return user;
                        }


                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * First Google step: looks the account up by username under google. If the account is premium,
     * it is tagged google_plus and purchase confirmation opens. Any other result (null,
     * non-premium or an error) falls through to googleAccountLogin with the email, and the
     * progress dialog stays visible during the second lookup.
     */
    public void googlePlusAccountLogin(final String username,final String password ,final String email) {

        if (getActivity() != null && !getActivity().isFinishing()) {
            new AsyncTask() {
                @Override
                protected RocketVPNUser doInBackground(Object[] params) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(Object result) {
                    RocketVPNUser user = (RocketVPNUser) result;

                    // If the activity closed, neither step finishes and the second lookup never
                    // starts.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if(user != null){
                            user.setUsername(username);
                            user.setPassword(password);
                            if(user.isPremium()){
                                // Dismissed only on the premium path; otherwise googleAccountLogin
                                // dismisses it when its own lookup ends.
                                progressDialog.dismiss();
                                user.setAccountCategory("google_plus");
                                Intent intent = PurchaseConfirmationActivity.getIntent(getActivity(), true, user, null);
                                startActivity(intent);
                                getActivity().finish();
                                // Returning here skips the fallback below.
                                return;
                            }
                        }
                        // no premium user found: fall back to the Google account login
                        googleAccountLogin(email,password);
                    }

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.logging));
                    }
                    progressDialog.show();
                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser user = null;

                    try {
                        long startTime = System.currentTimeMillis();

                        // Uses the username argument, not the email; only the fallback step uses
                        // the email.
                        user = UserManager.getUser(username, password,"google");

                        long endTime = System.currentTimeMillis();
                        AnalyticsUtils.sendTiming("loading"
                                , (endTime - startTime)
                                , "user"
                                , "login");
                    } catch (RocketVPNException e) {
                        Log.d("LoginFragment", e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                    }

                    return user;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Second Google step: looks the account up with the given username and handles the result the
     * way the email login does, tagging premium users google. It has no onPreExecute, so the
     * progress dialog must already be created and shown.
     */
    public void googleAccountLogin(final String username, final String password) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AsyncTask() {
                @Override
                protected RocketVPNUser doInBackground(Object[] params) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(Object result) {
                    RocketVPNUser user = (RocketVPNUser) result;

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        progressDialog.dismiss();

                        // Same unknown-account dialog as the email path; Retry only closes it.
                        if (user == null) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.unknown_account))
                                    .setMessage(getString(R.string.we_dont_reconize_))
                                    .setNegativeButton(getString(R.string.subscribe).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AnalyticsUtils.sendEvent("login"
                                                    , "click"
                                                    , "unknown_account_subscribe");
                                            Intent intent = WebStoreActivity.getIntent(getActivity(), WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS);
                                            startActivity(intent);

                                        }
                                    })
                                    .setPositiveButton(getString(R.string.retry).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                        } else {
                            user.setUsername(username);
                            user.setPassword(password);
                            if (user.isPremium()) {
                                user.setAccountCategory("google");
                                Intent intent = PurchaseConfirmationActivity.getIntent(getActivity(), true, user, null);
                                startActivity(intent);
                            } else {
                                user.setLoggedIn(true);
                                UserManager.storeUser(user);

                                Intent intent = WebStoreActivity.getIntent(getActivity(), WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS);
                                startActivity(intent);
                            }
                            // Both found-user branches close the login activity.
                            getActivity().finish();
                        }
                    }

                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser user = null;

                    try {

                        long startTime = System.currentTimeMillis();

                        // When called from googlePlusAccountLogin, the username here is the email
                        // passed to that method.
                        user = UserManager.getUser(username, password,"google");

                        long endTime = System.currentTimeMillis();
                        AnalyticsUtils.sendTiming("loading"
                                , (endTime - startTime)
                                , "user"
                                , "login");
                    } catch (RocketVPNException e) {
                        Log.d("LoginFragment", e.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + e.getErrorCode());
                    }

                    return user;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void logIn(String username, String password, String email) {

        googlePlusAccountLogin(username,password,email);
    }
}
