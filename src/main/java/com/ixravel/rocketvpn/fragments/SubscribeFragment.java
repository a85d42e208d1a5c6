/*
 * Builds a purchase screen that lists billing products as price buttons, shows renewal or expiry
 * text for the current user, and starts a subscription when a product is tapped. Product buttons
 * are built from the product list cached by BillingManager, or fetched in the background when that
 * list is empty. A tap either subscribes a logged-in user straight away or plays an animation that
 * swaps the product list for a login panel. After that, the email or Google buttons finish the
 * purchase through the host activity, using the SKU remembered from the tap. The Google path runs
 * up to three background lookups in a chain, passing the same progress dialog and selected SKU
 * from one step to the next.
 */
package com.ixravel.rocketvpn.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appstarter.utils.ImageUtils;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.activities.CreateAccountActivity;
import com.ixravel.rocketvpn.activities.GoogleLoginAndBillingBaseActivity.GoogleLogin;
import com.ixravel.rocketvpn.activities.LoginActivity;
import com.ixravel.rocketvpn.activities.PurchaseConfirmationActivity;
import com.ixravel.rocketvpn.activities.WebStoreActivity;
import com.ixravel.rocketvpn.entities.BillingProduct;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.managers.BillingManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.utils.BillingUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity receives subscription requests and Google login clicks from this fragment, and
 * Google sign-in results come back through logIn.
 */
public class SubscribeFragment extends Fragment implements View.OnClickListener,
        GoogleLogin {

    /**
     * The last argument is true when a logged-in user taps a product, and false when the request
     * comes from the Google login chain.
     */
    public interface ISubscribe {
        void subscribe(String username, String password, String sku, boolean manual);
    }

    /**
     * Shared by every product button. Each button's tag holds its SKU, which is set in
     * showProducts.
     */
    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always a SKU string here, because showProducts sets a String tag on every
            // button it adds.
            String sku = (String) v.getTag();
            RocketVPNUser user = UserManager.getInstance().getLoggedUser();
            // For a user who is already logged in, the purchase starts at once with the stored
            // credentials and manual set to true. No login panel is shown.
            if (user.isLoggedIn()) {
                subscribeListener.subscribe(UserManager.getInstance().getLoggedUser().getUsername(),
                        UserManager.getInstance().getLoggedUser().getPassword(), sku, true);
            } else {
                // The container animation's listener shows the login panel as the animation starts
                // and hides the product list when it ends. That listener is attached in
                // onActivityCreated.
                productContainer.startAnimation(containerAnimation);
                loginHintView.startAnimation(panelAnimation);
            }
            // The SKU is saved even when the purchase has already started. The email button and
            // the Google login chain both refuse to run while this is null.
            selectedSku = sku;
            // Analytics labels depend on the product type. Every in-app SKU reports under "otp",
            // while only the three known subscription SKUs report under "subscriptions". Any other
            // subscription SKU sends no event.
            if ("inapp".equals(BillingManager.getProductType(sku))) {
                AnalyticsUtils.sendEvent("otp", "click", "in-app_" + sku);
            } else if (BillingUtils.SKU_MONTHLY_SUBS.equals(sku)) {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_monthly");
            } else if (BillingUtils.SKU_WEEKLY_SUBS.equals(sku)) {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_weekly");
            } else if (BillingUtils.SKU_YEARLY_SUBS.equals(sku)) {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_yearly");
            }
        }
    };

    /**
     * Set in onAttach from the host activity. It is used by product taps and by the Google login
     * chain.
     */
    ISubscribe subscribeListener;

    /**
     * Also taken from the host activity in onAttach. It forwards the Google button click so the
     * host can run sign-in.
     */
    private GoogleLoginFragmentsCallbacks loginCallbacks;

    View rootView;
    private TextView titleText;
    private TextView daysLeftText;
    private TextView primaryText;
    private TextView secondaryText;
    private TextView promoText;
    LinearLayout productContainer;
    View loginHintView;

    private ImageView closeButton;

    private View divider;

    /**
     * Taken from the "view_config" argument. It stays 0 when the argument is missing, which leads
     * to the default branch of the switch in onCreateView.
     */
    private int viewConfig;

    /**
     * Display price strings keyed by SKU. Only subscription products use them, for their
     * "price/unit" labels.
     */
    private HashMap<String, String> priceStrings;
    /**
     * Numeric prices keyed by SKU. A product gets a button only if its SKU has an entry here, and
     * all per-day and savings maths reads from this map.
     */
    private HashMap<String, Double> priceValues;
    private String currency = "";

    /**
     * Both animations are loaded in onActivityCreated. A product tap by a logged-out user needs
     * them to be set already.
     */
    Animation containerAnimation;
    Animation panelAnimation;

    /**
     * The SKU of the last product tapped. It is null until a product is tapped.
     */
    String selectedSku;

    ProgressBar loadingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_premium, container, false);

        // Without arguments, viewConfig keeps its default of 0.
        if (getArguments() != null && getArguments().containsKey("view_config")) {
            viewConfig = getArguments().getInt("view_config");
        }

        rootView.findViewById(R.id.button_google).setOnClickListener(this);
        rootView.findViewById(R.id.button_email).setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.subscribe_title);
        primaryText = (TextView) rootView.findViewById(R.id.subscribe_primary_text);
        secondaryText = (TextView) rootView.findViewById(R.id.subscribe_secondary_text);
        daysLeftText = (TextView) rootView.findViewById(R.id.subscribe_days_left);
        promoText = (TextView) rootView.findViewById(R.id.subscribe_promo_text);
        productContainer = (LinearLayout) rootView.findViewById(R.id.subscribe_product_container);
        loginHintView = rootView.findViewById(R.id.login_container);

        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        divider = rootView.findViewById(R.id.divider);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.subscribe_progress_bar);

        closeButton.setOnClickListener(this);

        RocketVPNUser user = UserManager.getInstance().getLoggedUser();

        // Config 34 shows renewal text on a transparent background with the promo arrow icon.
        // Every other value picks its text from the user and the days left.
        switch (viewConfig) {
            // This branch sets no days-left text, so daysLeftText keeps whatever the layout gives
            // it.
            case 34: {
                rootView.setBackgroundColor(RocketVPNApplication.getAppContext().getResources().getColor(android.R.color.transparent));
                closeButton.setImageResource(R.drawable.promo_arrow);
                primaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(R.string.premium_renew_title));
                secondaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(R.string.premium_renew_message));
                titleText.setVisibility(View.VISIBLE);
                break;
            }
            // For example, a named user with 5 days left gets the renew title and message, plus a
            // days-left line built from the format string and the plural form for 5. With 0 days
            // left, the same user gets the expired texts and no days-left line.
            default: {
                int daysLeft = user.getSubscriptionDaysLeft();
                // The anonymous user always gets the expired wording, whatever days-left value it
                // reports.
                if (!UserManager.getAnonUser().getUsername().equals(user.getUsername())) {
                    primaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(daysLeft > 0 ? R.string.premium_renew_title : R.string.premium_expired_title));
                    secondaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(daysLeft > 0 ? R.string.premium_renew_message : R.string.premium_expired_message));
                } else {
                    primaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(R.string.premium_expired_title));
                    secondaryText.setText(RocketVPNApplication.getAppContext().getResources().getString(R.string.premium_expired_message));
                }
                // This is checked apart from the title choice, so an anonymous user with days left
                // still gets the days-left line.
                if (daysLeft > 0) {
                    daysLeftText.setText(String.format(getString(R.string.premium_days_left_message), daysLeft) +
                            RocketVPNApplication.getAppContext().getResources().getQuantityString(R.plurals.premium_expired_days_left, daysLeft));
                }
                break;
            }
        }

        // This runs after the switch so that markers in whichever message string was chosen become
        // colored spans.
        secondaryText.setText(formatHighlight(secondaryText.getText()));

        // These must be read before showProducts runs, because pricePerDay and formatPrice read
        // these fields.
        priceStrings = BillingManager.mPrices;
        priceValues = BillingManager.mPricesNumber;
        currency = BillingManager.mCurrency;

        // A non-empty cached list is drawn at once. Otherwise loadProducts fetches the list off
        // the main thread and draws it later.
        List<BillingProduct> products = BillingManager.restoreProducts();
        if (products.size() > 0) {
            showProducts(products);
        } else {
            loadProducts();
        }

        return rootView;
    }

    // Colors the text between '#' markers and removes the markers themselves.
    private CharSequence formatHighlight(CharSequence text) {
        // The lazy group matches the shortest text between two '#' characters, so "#a# and #b#"
        // gives two separate matches.
        Pattern p = Pattern.compile("#(.*?)#");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Matcher matcher = p.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            // The matcher scans the original text, but every earlier match has already removed two
            // '#' characters from the builder. Its indices are therefore shifted back by two for
            // each earlier match. For example, in "a #bc# d #ef#" the second match runs from 9 to
            // 13 in the original text, which becomes 7 to 11 in the builder.
            int matchStart = matcher.start() - offset * 2; // matcher works on offset string so adjust for annotations
            int matchEnd = matcher.end() - offset * 2;

            // The span covers only the text inside the markers. In the example above, "bc" is
            // colored from index 3 to 5 before any markers are removed.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlight)), matchStart + 1, matchEnd - 1, 0);
            // Deleting the opening '#' moves the span and all later text one position to the left.
            ssb.delete(matchStart, matchStart + 1);
            // Because of that shift, the closing '#' now sits at matchEnd - 2, not matchEnd - 1.
            // For the first match, that is index 4 of "a bc# d #ef#".
            ssb.delete(matchEnd - 2, matchEnd - 1);
            offset++;
        }

        return ssb;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hide animation plays on the product list and the show animation on the login panel.
        // Both are started together from the product tap.
        containerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.premium_container_hide);
        panelAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.premium_login_show);

        // The panel is made visible at the start so it can animate in. The product list is set to
        // INVISIBLE, not GONE, at the end, so the layout does not reflow.
        containerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loginHintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_email: {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_email");

                // The email sign-up path can only start once a product has been tapped. Without a
                // selected SKU, the click only logs the analytics event.
                if (selectedSku != null) {
                    Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
                    intent.putExtra("productId", selectedSku);
                    // This starts from the activity, not the fragment, so the result with this
                    // request code goes to the host activity.
                    getActivity().startActivityForResult(intent, WebStoreActivity.CREATE_ACCOUNT_REQUEST_CODE);
                }
                break;
            }
            case R.id.button_google: {
                AnalyticsUtils.sendEvent("subscriptions", "click", "subscribe_google");
                // The host runs Google sign-in and reports back through logIn.
                loginCallbacks.googleLoginButtonClicked();
                break;
            }
            case R.id.button_login: {
                AnalyticsUtils.sendEvent("subscriptions", "click", "log_in");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            }
        }
    }

    /**
     * Created lazily in logIn's onPreExecute. checkGoogleAccount and googleAccountLogin dismiss it
     * without ever creating or showing it, so they depend on logIn having run first.
     */
    ProgressDialog progressDialog;

    @Override
    public void logIn(final String email, final String password, final String displayName) {
        // This is the first step of the Google chain. It does nothing unless the activity is alive
        // and a product has been chosen.
        if (getActivity() != null && !getActivity().isFinishing() && selectedSku != null) {
            AsyncTask<Void, Void, RocketVPNUser> getUserTask = new AsyncTask<Void, Void, RocketVPNUser>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is reused if it already exists, so repeated logins do not stack
                    // up new dialogs.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getString(R.string.waiting_message));
                    }
                    progressDialog.show();
                }

                @Override
                protected RocketVPNUser doInBackground(Void... voids) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser loggedUser) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // An existing premium account goes straight to purchase confirmation and
                        // the screen closes. Any other result, including a failed lookup that
                        // returned null, moves on to the next step.
                        if (loggedUser != null && loggedUser.isPremium()) {
                            progressDialog.dismiss();
                            loggedUser.setUsername(email);
                            loggedUser.setPassword(password);
                            // This category marks accounts found by email and password, unlike the
                            // "google" category set by googleAccountLogin.
                            loggedUser.setAccountCategory("google_plus");
                            Intent intent = PurchaseConfirmationActivity.getIntent(getActivity(), true, loggedUser, null);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The display name is passed on as the account name here, so the next
                            // lookup uses it instead of the email.
                            checkGoogleAccount(displayName, password);
                        }
                    }

                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser user = null;
                    try {
                        user = UserManager.getUser(email, password);
                    } catch (RocketVPNException exc) {
                        Log.d("SubscribeFragment", exc.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + exc.getErrorCode());
                    }
                    return user;
                }
            };
            getUserTask.execute();
        }
    }


    /**
     * This is the second step of the Google chain. It looks up an account with the given name and
     * password. If one exists, it logs in through the Google endpoint; if not, it starts a new
     * purchase for those credentials.
     */
    public void checkGoogleAccount(final String email, final String password) {
        if (getActivity() != null && !getActivity().isFinishing() && selectedSku != null) {
            AsyncTask<Void, Void, RocketVPNUser> getUserTask = new AsyncTask<Void, Void, RocketVPNUser>() {
                @Override
                protected RocketVPNUser doInBackground(Void... voids) {
                    return fetchUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser loggedUser) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Any account found here, premium or not, moves on to the Google login
                        // step, which keeps the progress dialog showing.
                        if (loggedUser != null) {
                            googleAccountLogin(email, password);
                        } else {
                            progressDialog.dismiss();
                            // No account was found, so the purchase is started with manual set to
                            // false, which marks it as coming from the login chain.
                            subscribeListener.subscribe(email, password, selectedSku, false);
                        }
                    }
                }

                private RocketVPNUser fetchUser() {
                    RocketVPNUser user = null;
                    try {
                        user = UserManager.getUser(email, password);
                    } catch (RocketVPNException exc) {
                        Log.d("SubscribeFragment", exc.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + exc.getErrorCode());
                    }
                    return user;
                }
            };
            getUserTask.execute();
        }
    }

    /**
     * This is the last step of the Google chain. It logs in with the "google" type and then
     * confirms, subscribes, or shows a failure dialog.
     */
    public void googleAccountLogin(final String email, final String password) {
        if (getActivity() != null && !getActivity().isFinishing() && selectedSku != null) {
            AsyncTask<Void, Void, RocketVPNUser> getUserTask = new AsyncTask<Void, Void, RocketVPNUser>() {

                @Override
                protected RocketVPNUser doInBackground(Void... voids) {
                    return loginUser();
                }

                @Override
                protected void onPostExecute(RocketVPNUser loggedUser) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The dialog is dismissed before any of the three outcomes, so none of
                        // them leave it on screen.
                        progressDialog.dismiss();
                        if (loggedUser != null) {
                            if (loggedUser.isPremium()) {
                                loggedUser.setUsername(email);
                                loggedUser.setPassword(password);
                                loggedUser.setAccountCategory("google");
                                Intent intent = PurchaseConfirmationActivity.getIntent(getActivity(), true, loggedUser, null);
                                startActivity(intent);
                            } else {
                                subscribeListener.subscribe(email, password, selectedSku, false);
                            }
                            // The screen closes after both confirmation and a new purchase, but
                            // not after a failed login. That lets the user retry from the same
                            // screen.
                            getActivity().finish();
                        } else {
                            // A null user means the login threw an error or returned nothing. The
                            // dialog only tells the user, and the fragment stays open.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.login_failure_dialog_title))
                                    .setMessage(getString(R.string.login_failure_dialog_message))
                                    .setNegativeButton(getString(R.string.okay).toUpperCase(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // only dismiss the dialog
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                }

                private RocketVPNUser loginUser() {
                    RocketVPNUser user = null;
                    try {
                        long start = System.currentTimeMillis();
                        // The timing event is sent only when getUser returns without throwing, so
                        // failed logins are never timed.
                        user = UserManager.getUser(email, password, "google");
                        AnalyticsUtils.sendTiming("loading", System.currentTimeMillis() - start, "user", "login");
                    } catch (RocketVPNException exc) {
                        Log.d("SubscribeFragment", exc.getStackTrace()[0].getMethodName() + "() get RocketVPNException: " + exc.getErrorCode());
                    }
                    return user;
                }
            };
            getUserTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts throw ClassCastException unless the host activity implements
        // GoogleLoginFragmentsCallbacks and ISubscribe.
        loginCallbacks = (GoogleLoginFragmentsCallbacks) activity;
        subscribeListener = (ISubscribe) activity;
    }

    /**
     * Returns the price per day. It divides by the number of period units, then
     * by 7, 365 or 30 days per unit. Example: 12.00 for 1 year gives about 0.0329 per day. It
     * returns 0.0 when the SKU has no numeric price.
     */
    private double pricePerDay(BillingProduct product) {
        double pricePerDay = 0.0;
        // The day counts are 7 per week, 365 per year, and 30 for any other period name. For
        // example, 3.50 for 1 week gives 0.50 per day.
        if (priceValues.get(product.getSku()) != null) {
            double price = priceValues.get(product.getSku());
            String period = product.getPeriod().getName();
            if ("week".equalsIgnoreCase(period)) {
                pricePerDay = price / product.getPeriod().getValue() / 7;
            } else if ("year".equalsIgnoreCase(period)) {
                pricePerDay = price / product.getPeriod().getValue() / 365;
            } else {
                pricePerDay = price / product.getPeriod().getValue() / 30;
            }
        }
        return pricePerDay;
    }

    private void showProducts(List<BillingProduct> productList) {
        // The first product is the baseline for savings. Its own button shows no savings figure,
        // and every later button is compared with it.
        BillingProduct referenceProduct = productList.get(0);
        double referencePricePerDay = pricePerDay(referenceProduct);
        LayoutInflater inflater = LayoutInflater.from(RocketVPNApplication.getAppContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ImageUtils.dpToPx(32), ImageUtils.dpToPx(6), ImageUtils.dpToPx(32), ImageUtils.dpToPx(6));
        for (int i = 0; i < productList.size(); i++) {
            // A product whose SKU has no numeric price is skipped, so it gets no button.
            if (priceValues.containsKey(productList.get(i).getSku())) {
                boolean badged = productList.get(i).isSpecialOffer();
                Button button = (Button) inflater.inflate(badged ? R.layout.premium_promo_button : R.layout.premium_sub_button, null, false);
                // Buttons are appended in list order. A second call to showProducts adds more
                // buttons next to the ones already there.
                button.setText(i == 0 ?
                        formatPrice(referenceProduct, 0.0, false) :
                        formatPrice(productList.get(i), referencePricePerDay, true));
                button.setTag(productList.get(i).getSku());
                button.setLayoutParams(layoutParams);
                button.setOnClickListener(productClickListener);
                productContainer.addView(button);
            }
        }
    }

    private String formatPrice(BillingProduct product, double referencePricePerDay, boolean withSavings) {
        String priceText;
        if ("inapp".equals(BillingManager.getProductType(product.getSku()))) {
            // For an in-app product, the shown price is the total divided by the number of period
            // units, rounded half-up to two places. The result is a double, so 60.00 over 12
            // months shows as "5.0" with the currency appended.
            double avgPrice = priceValues.get(product.getSku()) / product.getPeriod().getValue();
            double roundedPrice = new BigDecimal(avgPrice).setScale(2, RoundingMode.HALF_UP).doubleValue();
            // A 12-month in-app product is labelled as a single year, using the singular year
            // unit, instead of "12 months".
            if ("month".equalsIgnoreCase(product.getPeriod().getName()) && product.getPeriod().getValue() == 12) {
                priceText = "1 " + getResources().getQuantityString(R.plurals.unit_y, 1) + ": " + roundedPrice + currency;
            } else {
                String unit;
                if ("week".equalsIgnoreCase(product.getPeriod().getName())) {
                    unit = getResources().getQuantityString(R.plurals.unit_w, product.getPeriod().getValue());
                } else if ("year".equalsIgnoreCase(product.getPeriod().getName())) {
                    unit = getResources().getQuantityString(R.plurals.unit_y, product.getPeriod().getValue());
                } else {
                    unit = getResources().getQuantityString(R.plurals.unit_m, product.getPeriod().getValue());
                }
                priceText = product.getPeriod().getValue() + " " + unit + ": " + roundedPrice + currency;
            }

            // Example: if the reference is 9.00 for 1 month, it costs 0.30 per day. A product at
            // 60.00 for 12 months costs about 0.1667 per day. The savings are (0.30 - 0.1667) /
            // 0.30 × 100 ≈ 44.4, which rounds to 44, so the label ends with "/mo* (save 44%)".
            if (withSavings) {
                // A cheaper per-day price than the reference gives a positive percentage, and a
                // dearer one gives a negative percentage.
                int savingsPercent = (int) Math.round((referencePricePerDay - pricePerDay(product)) / referencePricePerDay * 100);
                priceText += "/mo* (save " + savingsPercent + "%)";
            }
        } else {
            String unit;
            if (product.getSku().equals(BillingUtils.SKU_WEEKLY_SUBS)) {
                unit = getString(R.string.product_week);
            } else if (product.getSku().equals(BillingUtils.SKU_YEARLY_SUBS)) {
                unit = getString(R.string.product_year);
            } else {
                unit = getString(R.string.product_month);
            }
            // Subscription products show the store's formatted price string as it is, followed by
            // the unit from their SKU. Any SKU other than the weekly or yearly one is labelled as
            // monthly.
            priceText = priceStrings.get(product.getSku()) + "/" + unit;
        }
        return priceText;
    }

    final void loadProducts() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The list is fetched and stored off the main thread. The progress bar replaces the
            // product list until the result arrives.
            AsyncTask<Boolean, Void, List<BillingProduct>> fetchProductsAsyncTask = new AsyncTask<Boolean, Void, List<BillingProduct>>() {
                @Override
                protected List<BillingProduct> doInBackground(Boolean... params) {
                    return BillingManager.getAndStoreProducts();
                }

                @Override
                protected void onPreExecute() {
                    loadingBar.setVisibility(View.VISIBLE);
                    productContainer.setVisibility(View.GONE);
                }

                @Override
                protected void onPostExecute(List<BillingProduct> products) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        loadingBar.setVisibility(View.GONE);
                        // Results that arrive after the activity has started finishing are
                        // ignored, so no views are touched on a closing screen.
                        if (products.size() > 0) {
                            productContainer.setVisibility(View.VISIBLE);
                            showProducts(products);
                        } else {
                            // An empty result leaves the list hidden and shows a snackbar that
                            // stays until tapped. Its action calls loadProducts again, which
                            // restarts the whole fetch.
                            Snackbar.make(rootView, R.string.error_no_connection, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadProducts();
                                        }
                                    }).show();
                        }
                    }
                }
            };
            fetchProductsAsyncTask.execute();
        }
    }

}
