/*
 * Builds Google Analytics hits and sends them through the tracker held by the RocketVPNApplication
 * instance, which each send method fetches again from the application context. The string
 * constants are the values callers pass as category, action, label and timing fields. Several end
 * in an underscore so a suffix can be appended, and some share a value, so only the category tells
 * those apart. Event, item and screen-view hits carry custom dimension 1, set to paid_user or
 * free_user from the logged user's premium flag at send time; timing hits do not. The two- and
 * three-argument sendEvent overloads forward to the four-argument one with nulls for the missing
 * fields.
 */
package com.ixravel.rocketvpn.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.UserManager;

/**
 * Interface to Google analytics.
 */
public class AnalyticsUtils {

    /**
     * Event and timing categories, passed as the first argument of sendEvent or sendTiming to
     * group hits in reports.
     */
    public static final String CATEGORY_HOME = "home";
    public static final String CATEGORY_MAIN_MENU = "main_menu";
    public static final String CATEGORY_LOGIN = "login";
    public static final String CATEGORY_SERVICE = "service";
    public static final String CATEGORY_TIMING_LOADING = "loading";
    public static final String CATEGORY_TIMING_NETWORK = "network";
    public static final String CATEGORY_LOCATION = "location";
    public static final String CATEGORY_NOTIFICATIONS = "notifications";
    public static final String CATEGORY_SUBSCRIPTIONS = "subscriptions";
    public static final String CATEGORY_FAQ = "FAQ";
    public static final String CATEGORY_FAQ_MENU = "menu";
    public static final String CATEGORY_RATING = "rating";
    public static final String CATEGORY_EU_DISCLAIMER = "eu_disclaimer";
    public static final String CATEGORY_ROCKET_LAUNCHER = "rocket_launcher";
    public static final String CATEGORY_WEBSTORE = "webstore";
    public static final String CATEGORY_BROWSER = "rocket_browser";

    /**
     * Timing names, passed as the timingName argument of sendTiming; NAME_TIMING_INIT_APP has the
     * same value as LABEL_TIMING_INIT_APP.
     */
    public static final String NAME_TIMING_HTTP = "http";
    public static final String NAME_TIMING_AD = "ad";
    public static final String NAME_TIMING_USER = "user";
    public static final String NAME_TIMING_INIT_APP = "init_app";

    /**
     * Timing labels, passed as the timingLabel argument of sendTiming.
     */
    public static final String LABEL_TIMING_POST = "post";
    public static final String LABEL_TIMING_GET = "get";
    public static final String LABEL_TIMING_CONNECTION_AD = "connection_ad";
    public static final String LABEL_TIMING_DISCONNECT_AD = "disconnect_ad";
    public static final String LABEL_TIMING_LAUNCH_AD = "launch_ad";
    public static final String LABEL_TIMING_NATIVE_AD = "native_ad";
    public static final String LABEL_TIMING_LOGIN = "login";
    public static final String LABEL_TIMING_INIT_APP = "init_app";

    /**
     * Event actions for the second argument of sendEvent.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_CONNECTION = "connection";
    public static final String ACTION_PAYMENT = "payment";
    public static final String ACTION_PAGE = "page";
    public static final String ACTION_SHORTCUT = "shortcut";
    public static final String ACTION_LAUNCHER_ADDED = "added";
    public static final String ACTION_LAUNCHER_NUMBER = "at_launch";
    public static final String ACTION_LAUNCHER_DELETE = "delete";
    public static final String ACTION_LAUNCHER_CHANGE_COUNTRY = "change_country";
    /**
     * Both this and ACTION_BROWSER_CONNECT are connect, so in reports they can only be told apart
     * by the category sent with them.
     */
    public static final String ACTION_LAUNCHER_CONNECT = "connect";
    public static final String ACTION_BROWSER_CONNECT = "connect";
    public static final String ACTION_BROWSER_HISTORY = "history";
    public static final String ACTION_BROWSER_ADDRESS_BAR = "address_bar";
    public static final String ACTION_BROWSER_MENU = "menu";
    public static final String ACTION_BROWSER_CARD = "card";
    public static final String ACTION_BROWSER_EXTERNAL_URL = "external_url";
    public static final String ACTION_BROWSER_FAVORITE = "favorite";
    /**
     * Ends in an underscore so an identifier can be appended, for example section_2;
     * LABEL_FAQ_SECTION has the same value for use in the label field.
     */
    public static final String ACTION_FAQ_SECTION = "section_";
    public static final String ACTION_FAQ_HELPFUL_YES = "helpful_yes";
    public static final String ACTION_FAQ_HELPFUL_NO = "helpful_no";

    /**
     * Event labels for the third argument of sendEvent; passing null instead leaves the label off
     * the hit.
     */
    public static final String LABEL_USER_DISCONNECTED = "user_disconnected";
    public static final String LABEL_LOGIN_EMAIL = "login_email";
    public static final String LABEL_SUBSCRIBE_EMAIL = "subscribe_email";
    public static final String LABEL_LOGIN_GOOGLE = "login_google";
    public static final String LABEL_LOG_OUT = "log_out";
    public static final String LABEL_LOG_IN = "log_in";
    public static final String LABEL_PLEASE_RETRY = "please_retry";
    public static final String LABEL_REFRESH_LOCATION = "refresh_location";
    public static final String LABEL_CHANGE_LOCATION = "change_location";
    public static final String LABEL_GET_UNLIMITED = "get_unlimited";
    public static final String LABEL_SHARE_ROCKET = "share_rocket";
    public static final String LABEL_NOTIFY_EXPIRATION = "7_days_before_expiration";
    public static final String LABEL_GET_UNLIMITED_NOW = "get_unlimited_now";
    public static final String LABEL_GIVE_FEEDBACK = "give_feedback";
    public static final String LABEL_FEEDBACK_CANCEL = "cancel_feedback";
    public static final String LABEL_FEEDBACK_SEND = "send_feedback";
    public static final String LABEL_RATING_PROMPT = "prompt";
    public static final String LABEL_RATING_FEEDBACK = "rating_feedback";
    public static final String LABEL_RATING_LIKE = "rating_like";
    public static final String LABEL_RATING_CANCEL = "cancel_rating";
    public static final String LABEL_RATING_SEND = "send_rating";
    public static final String LABEL_GOOGLE_PAYMENT_CANCEL = "google_payment_cancel";
    /**
     * A prefix rather than a full label: appending an error code such as 3 yields
     * google_payment_error_3.
     */
    public static final String LABEL_GOOGLE_PAYMENT_ERROR_ = "google_payment_error_";
    public static final String LABEL_GOOGLE_PAYMENT_PURCHASE = "google_payment_purchase";
    public static final String LABEL_LOADED = "loaded";
    public static final String LABEL_LOADING = "loading";
    public static final String LABEL_SUCCESS = "success";
    public static final String LABEL_CANCEL_CONNECTION = "cancel_connection";
    public static final String LABEL_ACCOUNT_AND_SUPPORT = "account_and_support";
    public static final String LABEL_CONNECT = "connect";
    public static final String LABEL_DISCONNECT = "disconnect";
    public static final String LABEL_EU_DISCLAIMER_CLOSE = "close";
    public static final String LABEL_LAUNCHER_NUMBER = "app_installed";
    public static final String LABEL_FAQ = "FAQ";
    /**
     * A prefix like LABEL_FAQ_SECTION: appending an article identifier such as 12 gives
     * article_12.
     */
    public static final String LABEL_FAQ_ARTICLE = "article_";
    public static final String LABEL_FAQ_SECTION = "section_";

    public static final String LABEL_UPGRADE_TO_UNLIMITED = "upgrade_to_unlimited";
    public static final String LABEL_PURCHASE_MORE_TIME = "purchase_more_time";
    public static final String LABEL_GET_UNLIMITED_TOP = "get_unlimited_top";
    /**
     * A prefix: appending a suffix such as monthly gives subscribe_monthly.
     */
    public static final String LABEL_SUBSCRIBE = "subscribe_";
    public static final String LABEL_UNKNOWN_ACCOUNT_SUBSCRIBE = "unknown_account_subscribe";
    public static final String LABEL_CREATE_EMAIL_SUCCESS = "create_email_success";
    /**
     * The three constants here are prefixes that take an appended suffix;
     * LABEL_SELECT_QUICK_LOCATION_ holds change_location_, not a quick_location value.
     */
    public static final String LABEL_SELECT_LOCATION_ = "select_location_";
    public static final String LABEL_SELECT_QUICK_LOCATION_ = "change_location_";
    public static final String LABEL_ERROR_ = "error_";
    public static final String LABEL_SEND_LOVE = "send_love";

    /**
     * Browser labels; LABEL_BROWSER_SHOW has the same text as ACTION_SHOW but goes in the label
     * field.
     */
    public static final String LABEL_BROWSER_SHOW = "show";
    public static final String LABEL_BROWSER_URL_TYPE = "url_type";
    public static final String LABEL_BROWSER_CLEAR_URL = "clear_url";
    public static final String LABEL_BROWSER_DELETE_URL = "delete_url";
    public static final String LABEL_BROWSER_SELECT_URL = "select_url";
    public static final String LABEL_BROWSER_SELECT_COUNTRY = "select_country";
    /**
     * Same value as LABEL_SELECT_QUICK_LOCATION_, so only the category separates browser location
     * changes from other location changes.
     */
    public static final String LABEL_BROWSER_CHANGE_LOCATION = "change_location_";
    public static final String LABEL_BROWSER_BACK = "back";
    public static final String LABEL_BROWSER_FORWARD = "forward";
    public static final String LABEL_BROWSER_REFRESH = "refresh";
    public static final String LABEL_BROWSER_CANCEL_REFRESH = "cancel_refresh";
    public static final String LABEL_BROWSER_HISTORY = "history";
    public static final String LABEL_BROWSER_FAVORITES = "favorites";
    public static final String LABEL_BROWSER_ADD_FAVORITE = "add_favorite";
    public static final String LABEL_BROWSER_CLOSE_BROWSER = "close_browser";

    private static final String asdf = "uR7UD0oQikXW8FBNjnWAAiK3xIa7ujmGzF9xVCYSBdQYfF/cBPYq+ezO4lIjJKK64HX3JVu/T+Q2sybbypPuyHN";

    /**
     * Only calls getTracker and discards the result, so any setup effect comes from that call
     * alone.
     */
    public static void setUpGoogleAnalytics() {
        ((RocketVPNApplication) RocketVPNApplication.getAppContext()).getTracker();
    }

    /**
     * Send an event to Google Analytics.
     *
     * @param category - Category of the event
     * @param action   - Action of the event
     * @param label    - Label of the event
     * @param value    - Value of the event
     */
    public static void sendEvent(String category, String action, String label, Long value) {
        // The tracker is fetched on every call. The cast needs the application object to be a
        // RocketVPNApplication, otherwise a ClassCastException is thrown before anything is sent.
        Tracker appTracker = ((RocketVPNApplication) RocketVPNApplication.getAppContext()).getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(category);
        eventBuilder.setAction(action);
        // Slot 1 is filled from the currently logged user at send time, so the same event is
        // tagged differently before and after an upgrade.
        eventBuilder.setCustomDimension(1, UserManager.getInstance().getLoggedUser().isPremium() ? "paid_user" : "free_user");
        // A null label is skipped rather than set, so the hit carries no label field; the
        // overloads below rely on this.
        if (label != null) {
            eventBuilder.setLabel(label);
        }
        // The value is a boxed Long so that null can mean absent; a present value such as 5L is
        // attached as the event's numeric value.
        if (value != null) {
            eventBuilder.setValue(value);
        }
        // build() turns the builder into the hit's parameter map, and the tracker dispatches it.
        appTracker.send(eventBuilder.build());
    }

    /**
     * Shortcut for a category-and-action event; label and value are both omitted from the hit.
     */
    public static void sendEvent(String category, String action) {
        AnalyticsUtils.sendEvent(category, action, null, null);
    }

    /**
     * Shortcut for an event with a label but no numeric value.
     */
    public static void sendEvent(String category, String action, String label) {
        AnalyticsUtils.sendEvent(category, action, label, null);
    }

    /**
     * Sends the transaction data.
     *
     * @param transactionId    A unique identifier for the transaction.
     * @param transactionItem  The name of the item.
     * @param transactionSku   The SKU code of the item.
     * @param transactionCat   The category to which the item belongs.
     * @param transactionPrice The unit price of the item.
     * @param transactionQty   Quantity of the item purchased.
     * @param currencyCode     Currency code.
     */

    // Sending an ecommerce transaction.
    public static void sendEcommerceData(String transactionId, String transactionItem,
                                         String transactionSku, String transactionCat, double transactionPrice, int transactionQty,
                                         String currencyCode) {

        // Sends a single item hit; transactionId is what ties this item to its transaction in
        // reports.
        Tracker appTracker = ((RocketVPNApplication) RocketVPNApplication.getAppContext()).getTracker();
        HitBuilders.ItemBuilder eventBuilder = new HitBuilders.ItemBuilder();
        eventBuilder.setTransactionId(transactionId);
        eventBuilder.setName(transactionItem);
        eventBuilder.setSku(transactionSku);
        eventBuilder.setCategory(transactionCat);
        // Unit price of one item; transactionQty gives the count and currencyCode the currency of
        // this price.
        eventBuilder.setPrice(transactionPrice);
        eventBuilder.setQuantity(transactionQty);
        eventBuilder.setCurrencyCode(currencyCode);
        // Same paid_user or free_user tagging as sendEvent, so purchases can be split by user
        // type.
        eventBuilder.setCustomDimension(1, UserManager.getInstance().getLoggedUser().isPremium() ? "paid_user" : "free_user");

        appTracker.send(eventBuilder.build());
    }


    /**
     * Sends a screen view to Google Analytics.
     *
     * @param screen  - The name of the screen.
     */
    public static void sendScreen(String screen) {
        Tracker appTracker = ((RocketVPNApplication) RocketVPNApplication.getAppContext()).getTracker();

        // The screen name is set on the shared tracker itself, so it also stays on later hits from
        // that tracker until another screen is set.
        appTracker.setScreenName(screen);
        // The screen-view hit carries the same paid_user or free_user dimension as events.
        appTracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, UserManager.getInstance().getLoggedUser().isPremium() ? "paid_user" : "free_user")
                .build());
    }

    /**
     * Sends a user-timing hit whose value is the elapsed time in milliseconds; unlike the other
     * senders it adds no custom dimension.
     */
    public static void sendTiming(String category, long timingInMs, String timingLabel, String timingName) {
        // Get tracker.
        Tracker appTracker = ((RocketVPNApplication) RocketVPNApplication.getAppContext()).getTracker();
        // The category and name groups above are meant for these fields, for example
        // CATEGORY_TIMING_NETWORK with NAME_TIMING_HTTP.
        HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(timingInMs)
                .setVariable(timingLabel)
                .setLabel(timingName);
        // The hit goes out on the same shared tracker as the other senders.
        appTracker.send(timingBuilder.build());
    }
}
