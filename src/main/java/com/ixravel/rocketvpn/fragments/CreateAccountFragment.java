/*
 * Collects an email and password for a new account and enables the next button only while the
 * email matches the platform email pattern and the password has at least MIN_PASSWORD_LENGTH
 * characters. Pressing next asks UserManager in the background whether the account already exists.
 * If it exists, an inline message is shown; if not, the activity finishes with RESULT_OK and the
 * credentials in the result intent. onCreateView must call assignViews before initValues, because
 * every listener reads the view fields.
 */
package com.ixravel.rocketvpn.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.customviews.CustomPasswordInputEditText;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

public class CreateAccountFragment extends Fragment implements View.OnClickListener{

    /**
     * LoginFragment applies the same minimum to its login button. A 5-character password keeps
     * next disabled; 6 characters enable it once the email is valid.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    private EditText emailInput;
    private CustomPasswordInputEditText passwordInput;
    private TextView passwordMessage, emailMessage;
    private Button cancelButton, nextButton;
    /**
     * Created on the first check and reused by later checks.
     */
    private ProgressDialog progressDialog;

    public CreateAccountFragment() {
    }
    /**
     * Looks up the widgets in the inflated layout; every later method reads these fields, so this
     * must run first.
     */
    private void assignViews(View v) {
        emailInput = (EditText) v.findViewById(R.id.email);
        passwordInput = (CustomPasswordInputEditText) v.findViewById(R.id.passwordEx);
        passwordMessage = (TextView) v.findViewById(R.id.password_message);
        emailMessage = (TextView) v.findViewById(R.id.email_message);
        cancelButton = (Button) v.findViewById(R.id.cancel);
        nextButton = (Button) v.findViewById(R.id.next);
    }
    private void initValues(View v) {
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Tapping the password widget's button moves focus back into the field.
        passwordInput.setOnPasswordBtnClickListener(new CustomPasswordInputEditText.OnPasswordBtnClickListener(){

            @Override
            public void onClicked(View view) {
                passwordInput.requestFocus();
                passwordInput.setFocusable(true);
            }
        });
        passwordInput.setOnFocusChangeListener(new CustomPasswordInputEditText.OnFocusChangeListener(){

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The hint shows only while the field has focus and holds fewer than
                // MIN_PASSWORD_LENGTH characters; losing focus always hides it.
                passwordMessage.setVisibility((hasFocus && passwordInput.getText().length() < MIN_PASSWORD_LENGTH) ? (View.VISIBLE) : (View.INVISIBLE));
            }
        });
        passwordInput.setOnTextChangeListener(new CustomPasswordInputEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String password = passwordInput.getText().toString();
                // Both fields are re-checked on every password edit, since either one can make the
                // form invalid. For example, a valid email with the password abc leaves next
                // disabled.
                nextButton.setEnabled((password.length() >= MIN_PASSWORD_LENGTH)&&(CreateAccountFragment.isValidEmail(emailInput.getText())));

                // Unlike the focus listener, this shows the hint while typing whether or not the
                // field has focus.
                if (password.length() >= MIN_PASSWORD_LENGTH) {
                    passwordMessage.setVisibility(View.INVISIBLE);
                } else {
                    passwordMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Repeats the password-side check so that editing the email also updates the next
            // button.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordInput.getText().toString();

                nextButton.setEnabled((password.length() >= MIN_PASSWORD_LENGTH)&&(CreateAccountFragment.isValidEmail(emailInput.getText())));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Hides the account-exists message whenever that message's own text is about to change.
        emailMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                emailMessage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_create_account, container, false);
    assignViews(view);
    initValues(view);

    return view;
}

    /**
     * Returns false for null or empty input; otherwise returns whether the whole sequence matches
     * Patterns.EMAIL_ADDRESS. It is public and static so LoginFragment can reuse it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return TextUtils.isEmpty(target)?false:android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
           case R.id.cancel: {
               // Cancel acts like the hosting activity's back key.
               getActivity().onBackPressed();
           }
           break;
           case R.id.next: {
             checkIfUserExist();
           }
           break;
       }
    }

    /**
     * Reads the credentials on the main thread before the task starts, because the background step
     * must not touch the views. Does nothing if the activity is gone or finishing.
     */
    public void checkIfUserExist(){
        if (getActivity() != null && !getActivity().isFinishing()) {
            final String email = emailInput.getText().toString();
            final String password = passwordInput.getText().toString();

            // execute() queues the task on AsyncTask's default serial executor. onPreExecute and
            // onPostExecute both run on the main thread, so the dialog is shown and dismissed
            // there.
            new AsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Verifying...");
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

                    // The activity may have closed while the lookup ran; in that case the result
                    // is dropped.
                    if (getActivity() != null && !getActivity().isFinishing()) {

                        // An optional productId from the fragment arguments is copied into the
                        // result intent only when present.
                        String productId = getArguments().getString("productId", null);

                        progressDialog.dismiss();

                        if (user != null) {
                            //user exists
                            emailMessage.setVisibility(View.VISIBLE);
                        } else {
                            //user do not exist
                            AnalyticsUtils.sendEvent("login", "click", "create_email_success");
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("email", emailInput.getText().toString());
                            returnIntent.putExtra("password", passwordInput.getText().toString());
                            // False marks that the lookup found no account for these credentials.
                            returnIntent.putExtra("isExistingUser", false);

                            if (productId != null) {
                                returnIntent.putExtra("productId", productId);
                            }

                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    }

                }

                // Runs in the background. Returns the fetched user, a placeholder user for error
                // code -199, or null when getUser returns null or throws any other
                // RocketVPNException, which is only printed.
                private RocketVPNUser fetchUser() {
                    RocketVPNUser user = null;

                    try {
                        user = UserManager.getUser(email, password);
                    } catch (RocketVPNException e) {
                        // error code -199 also counts as an existing account
                        if (e.getErrorCode() == -199) {
                          user = new RocketVPNUser();
                        } else {
                            e.printStackTrace();
                        }

                    }

                    return user;
                }


            }.execute();
        }
    }
}
