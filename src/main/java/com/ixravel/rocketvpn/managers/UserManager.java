/*
 * Keeps the VPN user's account state, bandwidth figures and many app-wide flags in
 * SharedPreferences, and wraps the user web service and its JSON parser for login, token and
 * linking calls. UserManager is a lazily created singleton only because it holds the cached user
 * and, as a side effect of construction, builds the static AFClientService. getLoggedUser reads
 * the stored credentials once and caches them; storeUser and clearUserData keep that cache in step
 * with the preferences. When no credentials are stored, a device-derived anonymous account is
 * created and saved. It also seeds the launcher with up to three installed apps on a background
 * task and builds home-screen shortcuts whose icons are cropped to their opaque pixels.
 */
package com.ixravel.rocketvpn.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.appstarter.utils.PreferencesUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;
import com.ixravel.rocketvpn.parsers.JSONUserParser;
import com.ixravel.rocketvpn.utils.Security;
import com.ixravel.rocketvpn.webservices.UserWS;
import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class UserManager {

	/**
	 * Every key from here to the subscription fields lives in the PREFERENCES_NAME_USER file,
	 * which clearUserData wipes as a whole.
	 */
	public static final String PREFERENCES_NAME_USER = "Pref_RocketVPNUser";
	public static final String PREFERENCES_KEY_USERNAME = "username";
	public static final String PREFERENCES_KEY_PASSWORD = "password";
	public static final String PREFERENCES_KEY_PREMIUM = "premium";
	public static final String PREFERENCES_KEY_SUBSCRIPTION_TYPE = "subscription_type";
	public static final String PREFERENCES_KEY_CONNECTED = "connected";
	public static final String PREFERENCES_KEY_LOGGEDIN = "loggedIn";
	public static final String PREFERENCES_KEY_SUBSCRIPTION_ID = "plan_id";
	public static final String PREFERENCES_KEY_SUBSCRIPTION_LENGTH = "subscription_length";
	public static final String PREFERENCES_KEY_SUBSCRIPTION_DAYS_LEFT = "subscription_days_left";
	/**
	 * A separate file, so clearing user data keeps the auto-connect choice.
	 */
	public static final String PREFERENCES_NAME_AUTO_CONNECT = "Pref_auto_connect";
	public static final String PREFERENCES_KEY_AUTO_CONNECT = "auto_connect";

	/**
	 * Stored in ROCKETVPN_COMMON_PREFS, not the user file, so the grace period survives a logout.
	 */
	public static final String PREFERENCES_KEY_FIRST_LAUNCH = "firstLaunchTime";

	/**
	 * Bandwidth figures are stored as floats in the user file; getUser(usr, pwd) refreshes all
	 * three.
	 */
	public static final String PREFERENCES_KEY_BANDWIDTH_USED = "used_bandwidth";
	public static final String PREFERENCES_KEY_BANDWIDTH_TOTAL = "total_bandwidth";
	public static final String PREFERENCES_KEY_BANDWIDTH_MIN = "min_bandwidth";

	/**
	 * The European and GDPR flags sit in ROCKETVPN_COMMON_PREFS; the browser flag has its own
	 * file.
	 */
	public static final String PREFERENCES_KEY_EUROPEAN_DISCLAIMER_SHOWN = "european_disclaimer_shown";
	public static final String PREFERENCES_KEY_GDPR_DISCLAIMER_SHOWN = "gdpr_disclaimer_shown";
    public static final String PREFERENCES_KEY_BROWSER_ANNOUNCEMENT_SHOWN = "browser_announcement_shown";

	public static final String PREFERENCES_KEY_LASTLAUNCH = "last_launch";
	public static final String PREFERENCES_KEY_LASTSERVER = "lastRvpnServer";

	public static final String PREFERENCES_KEY_APP_PRESET = "app_preset";

	/**
	 * PREFERENCES_KEY_APP_LAUNCH_OCCURRENCES is the counter behind
	 * shouldDisplayUpgradeToUnlimited.
	 */
	public static final String PREFERENCES_KEY_LAST_SHOWN_UPGRADE_TO_UNLIMITED = "last_shown_upgrade_to_unlimited";
	public static final String PREFERENCES_KEY_APP_LAUNCH_OCCURRENCES = "app_launch_occurrences";

	/**
	 * Extra keys put on the shortcut intent so HomeActivity can tell which app and country the
	 * shortcut targets.
	 */
	public static final String SHORTCUT_PACKAGE_NAME = "package_name";
	public static final String SHORTCUT_COUNTRY_CODE = "country_code";

	/**
	 * The data-collection key is stored in the user file, not in PREFERENCES_NAME_LAUNCHER, so
	 * clearUserData resets it to its default of true.
	 */
	public static final String PREFERENCES_NAME_LAUNCHER = "Pref_RocketVPNLauncher";
	public static final String PREFERENCES_KEY_DATA_COLLECTION_ALLOWED = "user_data_collection";

	public static final String ROCKETVPN_COMMON_PREFS = "com.ixravel.rocketvpn.prefs";

	/**
	 * Created on the first getInstance call; cachedUser belongs to it and is reset by
	 * clearUserData and replaced by storeUser.
	 */
	private static UserManager instance;
	private RocketVPNUser cachedUser;

    // packages preset in the launcher, in priority order
    private final static ArrayList<String> streamingAppPackages = new ArrayList<>
            (Arrays.asList("com.netflix.mediaclient", "com.pandora.android",
                    "com.app.downloadmanager", "com.facebook.orca",
                    "com.android.chrome", "com.whatsapp", "com.google.android.youtube",
                    "com.spotify.music", "com.UCMobile.intl",
                    "jp.naver.line.android", "com.ad60.songza", "com.hulu.plus",
                    "com.google.android.gm", "com.snapchat.android",
                    "com.soundcloud.android", "com.facebook.katana", "com.viber.voip",
                    "com.instagram.android", "com.skype.raider", "com.twitter.android",
                    "com.utorrent.client", "deezer.android.app", "com.bittorrent.client",
                    "com.google.android.music", "com.vevo", "com.tumblr",
                    "com.vimeo.android.videoapp", "flipboard.app", "com.dailymotion.dailymotion",
                    "com.nytimes.android", "com.google.android.videos",
                    "tv.periscope.android",
                    "com.gotv.crackle.handset", "com.google.android.apps.genie.geniewidget",
                    "com.shazam.android", "com.musixmatch.android.lyrify",
                    "com.roku.remote", "net.flixster.android",
                    "com.google.android.apps.plus"));

	/**
	 * Upper bound of the "click_num" counter in setConnectBtnStatus; reaching it makes the next
	 * call reset to 0.
	 */
	public static final int MAX_CONNECT_BTN_NUM = 3;

	/**
	 * Static but assigned in the private constructor, so it stays null until getInstance has been
	 * called once.
	 */
	private static AFClientService afClientService;

	/**
	 * Builds the VPN client from the application context with three connection retries;
	 * getInstance runs this once per process.
	 */
	private UserManager() {
		afClientService = AFClientService.newBuilder(((RocketVPNApplication)RocketVPNApplication.getAppContext()))
				.setHostUrl("https://vpn-backend.example")
				.setCarrierId("YOUR_CARRIER_ID")
				.setConnectionRetries(3)
				.build();
	}

	/**
	 * Not synchronized: two threads calling this for the first time at once could each build an
	 * instance.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}

		return instance;
	}

	/**
	 * Returns null if getInstance has not run yet, because only the constructor assigns the field.
	 */
	public static AFClientService getAFClientService(){
		return afClientService;
	}

	/**
	 * Login user
	 * @param usr username
	 * @param pwd password
	 * @return logged user information
	 * @throws RocketVPNException
	 */
	public static RocketVPNUser getUser(String usr, String pwd)
			throws RocketVPNException {

		// Performs the network call, so this must not run on the main thread; failures surface as
		// RocketVPNException.
		String responseStr = UserWS.getUser(usr, pwd);

		RocketVPNUser user = JSONUserParser.parseUser(responseStr);

		// Saves the three bandwidth values from the server reply so later local checks such as
		// isBandwidthExceeded use fresh numbers.
		setTotalBandwidth((float) user.getDataTotal());
		setUsedBandwidth((float) user.getDataUsed());
		setMinBandwidth((float) user.getDataMin());

		return user;
	}

	/**
	 * Get user with token
	 * @param usr
	 * @param pwd
	 * @param userToken
	 * @return
	 * @throws RocketVPNException
	 */
	public static RocketVPNUser getUser(String usr, String pwd, String userToken)
			throws RocketVPNException {

		// Unlike the two-argument overload, this one does not update the stored bandwidth values.
		String responseStr = UserWS.getUser(usr, pwd, userToken);

		return JSONUserParser.parseUser(responseStr);
	}

	/**
	 * Get user bandwidth
	 * @param token
	 * @return
	 * @throws RocketVPNException
	 */
	public static double getUserBandwidth(String token, long timestamp)
			throws RocketVPNException {

		// The timestamp goes to the web service with the token; the parser turns the reply into a
		// double.
		String responseStr = UserWS.getUserBandwidth(token, timestamp);

		return JSONUserParser.parseUserBandwidth(responseStr);
	}

	/**
	 * Get logged In user
	 * @return
	 * @throws RocketVPNException
	 */
	public static RocketVPNUser getFullLoggedInUser() throws RocketVPNException {
		// Uses the cached or stored credentials, which may be the anonymous account, and fetches a
		// fresh copy from the server without updating the cache or bandwidth.
		String loggedUserName = UserManager.getInstance().getLoggedUser().getUsername();
		String loggedUserPass = UserManager.getInstance().getLoggedUser().getPassword();
		return JSONUserParser.parseUser(UserWS.getUser(loggedUserName, loggedUserPass));
	}

	/**
	 * Get user token
	 * @param usr
	 * @param pwd
	 * @return
	 * @throws RocketVPNException
	 */
	public static String getUserToken(String usr, String pwd)
			throws RocketVPNException {

		// Exchanges the credentials for a token string; storing it is left to setUserToken.
		String responseStr = UserWS.getUserToken(usr, pwd);

		return JSONUserParser.parseUserToken(responseStr);

	}

	/**
	 * Link user
	 * @param usr
	 * @param pwd
	 * @param userToken
	 * @return
	 * @throws RocketVPNException
	 */
	public static boolean linkUser(String usr, String pwd, String userToken)
			throws RocketVPNException {

		// Returns whatever the parser reads as the link outcome from the server reply.
		String responseStr = UserWS.linkUser(usr, pwd, userToken);

		return JSONUserParser.parseLinkUser(responseStr);
	}

	/*
	 * USER DATA
	 */
	
	/**
	 * Clear user data
	 */
	public static void clearUserData() {
		// Clears the entire user file, so bandwidth, last server, user token, background time,
		// launch counter and data-collection flag go too.
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.clear();
		prefsEditor.commit();
		// Dropping the cache makes the next getLoggedUser rebuild the user, which falls back to a
		// new anonymous account.
		getInstance().cachedUser = null;
	}

	/**
	 * Returns currently stored user from preferences
	 * @return RocketVPNUser
	 */
	public RocketVPNUser getLoggedUser() {

		// Preferences are read only on the first call, or after clearUserData; later calls return
		// the same object.
		if (cachedUser == null) {
			RocketVPNUser loggedUser = new RocketVPNUser();

			SharedPreferences pref = PreferencesUtils
					.getSharedPreferences(PREFERENCES_NAME_USER);

			String username = pref.getString(PREFERENCES_KEY_USERNAME, null);
			String password = pref.getString(PREFERENCES_KEY_PASSWORD, null);

			// Both username and password must be stored; otherwise every other stored field is
			// ignored and an anonymous user is used.
			if (username != null && password != null) {
				loggedUser.setUsername(username);
				loggedUser.setPassword(password);
				loggedUser.setSubscriptionType(pref.getString(PREFERENCES_KEY_SUBSCRIPTION_TYPE, ""));
				loggedUser.setPremium(pref.getBoolean(PREFERENCES_KEY_PREMIUM, false));
				loggedUser.setConnected(pref.getBoolean(PREFERENCES_KEY_CONNECTED, false));
				loggedUser.setLoggedIn(pref.getBoolean(PREFERENCES_KEY_LOGGEDIN, false));
				loggedUser.setSubscriptionId(pref.getString(PREFERENCES_KEY_SUBSCRIPTION_ID, ""));
				loggedUser.setSubscriptionLength(pref.getInt(PREFERENCES_KEY_SUBSCRIPTION_LENGTH, 0));
				loggedUser.setSubscriptionDaysLeft(pref.getInt(PREFERENCES_KEY_SUBSCRIPTION_DAYS_LEFT, 0));

			} else {
				// The anonymous account is persisted at once, so later calls and restarts reuse
				// the same generated credentials.
				loggedUser = getAnonUser();
				storeUser(loggedUser);
			}

			Log.d("UserManager", "RocketVPN username currently in use: " + loggedUser.getUsername());

			// storeUser has already set the cache to this same object; this assignment also covers
			// the stored-credentials branch.
			cachedUser = loggedUser;
		}

		return cachedUser;
	}


	/**
	 * Save user information in preferences
	 * @param usr
	 */
	public static void storeUser(RocketVPNUser usr) {

		// Writes every account field with commit, so the values are on disk before the method
		// returns.
		SharedPreferences pref = PreferencesUtils
		.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putString(PREFERENCES_KEY_USERNAME, usr.getUsername());
		prefsEditor.putString(PREFERENCES_KEY_PASSWORD, usr.getPassword());
		prefsEditor.putBoolean(PREFERENCES_KEY_PREMIUM, usr.isPremium());
		prefsEditor.putString(PREFERENCES_KEY_SUBSCRIPTION_TYPE, usr.getSubscriptionType());
		prefsEditor.putBoolean(PREFERENCES_KEY_CONNECTED, usr.isConnected());
		prefsEditor.putBoolean(PREFERENCES_KEY_LOGGEDIN, usr.isLoggedIn());
		prefsEditor.putString(PREFERENCES_KEY_SUBSCRIPTION_ID, usr.getSubscriptionId());
		prefsEditor.putInt(PREFERENCES_KEY_SUBSCRIPTION_LENGTH, usr.getSubscriptionLength());
		prefsEditor.putInt(PREFERENCES_KEY_SUBSCRIPTION_DAYS_LEFT, usr.getSubscriptionDaysLeft());
		prefsEditor.commit();

		// Keeps getLoggedUser consistent with what was just written, without re-reading
		// preferences.
		getInstance().cachedUser = usr;

	}

	/**
	 * Create anonymous user with generated login information
	 */
	public static RocketVPNUser getAnonUser() {

		// Only username and password are set; all other fields keep RocketVPNUser's defaults.
		RocketVPNUser newUser = new RocketVPNUser();

		Context appContext = RocketVPNApplication.getAppContext();
		// ANDROID_ID is stable for the device and app signing key, so the same device regenerates
		// the same anonymous credentials.
		final String androidId = Settings.Secure.getString(appContext
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d("UserManager", "ANDROID DEVICE ID: " + androidId);
		newUser.setUsername("anon_"+androidId+"@vpnapp.example");
		// The password is the first 8 characters of Security.md5 of the same ANDROID_ID, so it can
		// be rebuilt rather than remembered.
		newUser.setPassword( Security.md5( androidId ).substring(0,8));
		
		return newUser;
	}

    public static boolean isAnonUser(String username){
        // Both markers must appear anywhere in the name; a null username throws
        // NullPointerException.
        return (username.contains("anon_") && username.contains("@vpnapp.example"));
    }

	/**
	 * Set last connected server
	 * @param server
	 */
	public static void setLastServer(ServerItem server) {
		SharedPreferences pref = PreferencesUtils.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		Gson gson = new Gson();
		// The whole ServerItem is saved as a Gson JSON string under one key.
		String lastRvpnServer = gson.toJson(server);
		prefsEditor.putString(PREFERENCES_KEY_LASTSERVER, lastRvpnServer);

		prefsEditor.commit();
	}

	/**
	 * Get last connected server
	 * @return
	 */
	public static ServerItem getLastServer() {

		SharedPreferences pref = PreferencesUtils.getSharedPreferences(PREFERENCES_NAME_USER);

		String lastServerStr = pref.getString(PREFERENCES_KEY_LASTSERVER,
				"");

		Gson gson = new Gson();
		// Before any server is saved the default "" is parsed, and Gson returns null for empty
		// input, so callers must handle null.
		return gson.fromJson(lastServerStr, ServerItem.class);
	}

	/**
	 * Save total user bandwidth
	 * @param aBandwidth
	 */
	public static void setTotalBandwidth(float aBandwidth) {

		SharedPreferences pref = PreferencesUtils
		.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		// Float storage means very large byte counts lose precision.
		prefsEditor.putFloat(PREFERENCES_KEY_BANDWIDTH_TOTAL, aBandwidth);
		prefsEditor.commit();

	}

	/**
	 * Get total user bandwidth
	 * @return
	 */
	public static float getTotalBandwidth() {

		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		// Returns 0 when nothing has been stored, which isBandwidthExceeded treats as no allowance
		// left.
		float bandwidth = pref.getFloat(PREFERENCES_KEY_BANDWIDTH_TOTAL, 0);

		return bandwidth;
	}

	public static float getMinBandwidth(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		// Defaults to 0 when getUser has never stored a minimum.
		float bandwidth = pref.getFloat(PREFERENCES_KEY_BANDWIDTH_MIN, 0);

		return bandwidth;
	}

	/**
	 * Save user bandwidth used
	 * @param aBandwidth
	 */
	public static void setUsedBandwidth(float aBandwidth) {

		SharedPreferences pref = PreferencesUtils
		.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putFloat(PREFERENCES_KEY_BANDWIDTH_USED, aBandwidth);
		prefsEditor.commit();

	}

	public static void setMinBandwidth(float bandwidth){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		// Written only from getUser(usr, pwd); read back through getMinBandwidth.
		prefsEditor.putFloat(PREFERENCES_KEY_BANDWIDTH_MIN, bandwidth);
		prefsEditor.commit();
	}

	/**
	 * Get user used bandwidth
	 * @return
	 */
	public static float getUsedBandwidth() {

		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		float bandwidth = pref.getFloat(PREFERENCES_KEY_BANDWIDTH_USED, 0);

		return bandwidth;
	}

	/*
	 * USER DATA
	 */

	/*
	 * FAQ
	 */

	/**
	 * Set FAQ category as read or not read
	 * @param category
	 * @param isRead
	 */
	public static void setCategoryQuestionStatus(String category, boolean isRead){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences("Pref_faq");
		Editor prefsEditor = pref.edit();
		// The category string itself is the key in "Pref_faq", so each category has its own flag.
		prefsEditor.putBoolean(category, isRead);
		prefsEditor.commit();
	}

	/**
	 * Get FAQ category read status
	 * @param category
	 * @return
	 */
	public static boolean getCategoryQuestionStatus(String category){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences("Pref_faq");
		// Categories never marked default to unread.
		return pref.getBoolean(category, false);
	}

	/*
	 * FAQ
	 */
	
	/*
	 * GCM TOKEN
	 */


    /**
     * Set GCM Token to shared preferences
     * @param token
     */
    public static void storeGcmTokenToPrefs(String token) {

        SharedPreferences pref = PreferencesUtils
                .getSharedPreferences("Pref_GCM");

        Editor prefsEditor = pref.edit();
        // Kept in its own "Pref_GCM" file, so clearing user data leaves the token in place.
        prefsEditor.putString("token", token);
        prefsEditor.commit();

    }

    /**
     * Remove token from shared preferences
     */
    public static void removeGcmTokenFromPrefs() {

        SharedPreferences pref = PreferencesUtils
                .getSharedPreferences("Pref_GCM");

        Editor prefsEditor = pref.edit();
        prefsEditor.remove("token");
        prefsEditor.commit();

    }

    /**
     * Get GCM Token saved in preferences
     */
    public static String getGcmTokenFromPrefs() {

        SharedPreferences pref = PreferencesUtils
                .getSharedPreferences("Pref_GCM");

        // An empty string means no token is stored.
        String gcmToken = pref.getString("token",
                "");

        return gcmToken;
    }


	/*
	 * GCM TOKEN
	 */
	
	
	 // Returns current device timezone offset in standard string
	public static String getCurrentTimezoneOffset() {
 
	     TimeZone tz = TimeZone.getDefault();  
	     Calendar cal = GregorianCalendar.getInstance(tz);
	     // Taking the offset at the current instant includes daylight saving time when it is in
	     // effect.
	     int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
	 
	     // Both parts are computed from the signed offset and made positive, with the sign added
	     // later; for -12,600,000 ms, hours are -3 giving 03 and minutes -210 % 60 = -30 giving
	     // 30.
	     String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / DateUtils.HOUR_IN_MILLIS), Math.abs((offsetInMillis / DateUtils.MINUTE_IN_MILLIS) % 60));
	     // A zero offset gets "+", so UTC yields "+00:00"; a 19,800,000 ms offset yields "+05:30".
	     offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
	 
    	 return offset;
	}	
	
	 // Returns whether upgrade to unlimited alert should be displayed
	public static boolean shouldDisplayUpgradeToUnlimited() {

        boolean shouldDisplayUpgradeToUnlimited = false;

        SharedPreferences pref = PreferencesUtils.getSharedPreferences(PREFERENCES_NAME_USER);
        // The counter starts at 0 when absent.
        int currentLaunchOccurrences = pref.getInt(
                PREFERENCES_KEY_APP_LAUNCH_OCCURRENCES, 0);

        // With the check at 2, calls go 0→1 (false), 1→2 (false), 2→0 (true), so the alert is due
        // on every third call.
        Editor prefsEditor = pref.edit();

        // reset occurrences to 0 and show dialog once max occurrences has been reached
        if(currentLaunchOccurrences >= 2){
            // Resetting here restarts the cycle at the same moment the alert is reported as due.
            prefsEditor.putInt(PREFERENCES_KEY_APP_LAUNCH_OCCURRENCES, 0);
            shouldDisplayUpgradeToUnlimited =  true;
        }else{ // increment stored occurrences
            prefsEditor.putInt(PREFERENCES_KEY_APP_LAUNCH_OCCURRENCES, ++currentLaunchOccurrences);
        }

        // Committed synchronously so the next launch sees the updated counter.
        prefsEditor.commit();

        return shouldDisplayUpgradeToUnlimited;
	}
	
	
	
	/**
	 * Increase or reset connect button count
	 * @param wasConnected true to increase the count, false to reset it
	 */
	public static void setConnectBtnStatus(boolean wasConnected){
		
		// Both the reader and the editor refer to the same "Pref_Connection" file.
		SharedPreferences prefConnection = PreferencesUtils.getSharedPreferences("Pref_Connection");
		SharedPreferences.Editor prefsEditor = PreferencesUtils.getSharedPreferences("Pref_Connection").edit();
		int currentCount = prefConnection.getInt("click_num", 0);

		// Connected calls count up 0→1→2→3; the next connected call at 3, or any call with false,
		// stores 0.
		if (wasConnected && currentCount != MAX_CONNECT_BTN_NUM) {
			currentCount++;
			prefsEditor.putInt("click_num",
					currentCount);
		} else {
			prefsEditor.putInt("click_num", 0);
		}
		
		// apply writes in the background, so a read straight after may still see the old count
		// until the in-memory copy updates.
		prefsEditor.apply();
	}
	
	public static boolean getAreAppPreset(){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(UserManager.PREFERENCES_NAME_LAUNCHER);
		// False until setAppPreset(true) is called; presetApp itself does not set it.
		return (sharedPreferences.getBoolean(
				UserManager.PREFERENCES_KEY_APP_PRESET,
				false));
	}
	
	public static void setAppPreset(boolean areAppsPreset){
		Editor editor =  PreferencesUtils.getSharedPreferences(UserManager.PREFERENCES_NAME_LAUNCHER).edit();
		editor.putBoolean(UserManager.PREFERENCES_KEY_APP_PRESET, areAppsPreset);
		editor.apply();
	}
	
	public static void presetApp(onLauncherAppsPresetedListener listener){
		// Runs on the shared thread pool, so it can overlap other AsyncTasks instead of waiting in
		// the serial queue.
		new PresetAppTask(listener)
		.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Raw AsyncTask with no type arguments: inputs are ignored and the result is always null.
	 */
	static final class PresetAppTask extends AsyncTask{
		
		private onLauncherAppsPresetedListener listener;
		
		public PresetAppTask(
				onLauncherAppsPresetedListener listener) {
			super();
			this.listener = listener;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Uses the application context, so the task holds no reference to an Activity.
			final Context context = RocketVPNApplication.getAppContext();
			final PackageManager pm = context.getPackageManager();

			// Asks for every activity that shows in the launcher, which is how installed
			// launchable apps are found.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
            int nbrPreset = 0;

            // The outer loop over the priority list decides the order, so earlier entries in
            // streamingAppPackages get lower positions.
            for (String presetPackage : streamingAppPackages) {
                for(ResolveInfo app : appList){
                    String installedPackage = app.activityInfo.packageName;
                    // The app's own package and the listed launcher package are never inserted.
                    if (!(installedPackage.equals(RocketVPNApplication.getAppContext()
                            .getPackageName()))
                            && !("com.google.android.launcher".equals(installedPackage))
                            && presetPackage.equals(installedPackage)) {
                        // nbrPreset is both the stored position and the count; the "N/A" and true
                        // arguments are passed as given to DbManager.
                        DbManager.insertLauncherApp(presetPackage, "N/A", nbrPreset, true);
                        nbrPreset++;
                        // Returning early stops both loops once positions 0, 1 and 2 are filled;
                        // fewer matches simply leave fewer rows.
                        if (nbrPreset == 3)
                            return null;
                    }
                }
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after the background work, so the listener may touch views.
			listener.onLauncherAppsPreseted();
		}
		
	}
	
	/**
	 * Callback for presetApp, fired once after the background insertion finishes.
	 */
	public interface onLauncherAppsPresetedListener{
		void onLauncherAppsPreseted();
	}
	
	public static void setFirstLaunchTime(){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		long firstLaunchTime = sharedPreferences.getLong(
				PREFERENCES_KEY_FIRST_LAUNCH, -1);
		// -1 means never recorded, so only the first call writes and later calls leave the
		// original time alone.
		if(firstLaunchTime == -1){
			Editor editor = sharedPreferences.edit();
			editor.putLong(PREFERENCES_KEY_FIRST_LAUNCH, System.currentTimeMillis());
			editor.apply();
		}
 	}

	public static void setBandwidthCheckTime(long timestamp){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putLong("bandwidth_check_time", timestamp);
		prefsEditor.apply();
	}

	public static long getBandwidthCheckTime(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		return pref.getLong("bandwidth_check_time", 0);
	}
	
	public static boolean isInGracePeriod(long durationMinutes){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		long firstLaunchTime = sharedPreferences.getLong(
				PREFERENCES_KEY_FIRST_LAUNCH, -1);

        // Returns true when no launch time is stored; otherwise, for durationMinutes = 30, the
        // window is first launch + 1,800,000 ms and the check passes until the clock passes that
        // point.
        return firstLaunchTime <= 0 || ((firstLaunchTime + (60 * durationMinutes * 1000)) > System
                .currentTimeMillis());
    }

	public static boolean shouldShowEuropeanDisclaimer(){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		// True until setEuropeanDisclaimerShown runs; nothing here sets it back.
		return !(sharedPreferences.getBoolean(PREFERENCES_KEY_EUROPEAN_DISCLAIMER_SHOWN, false));
	}
	
	public static void setEuropeanDisclaimerShown(){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFERENCES_KEY_EUROPEAN_DISCLAIMER_SHOWN, true);
		editor.apply();
	}

	public static boolean isGDPRDisclaimerShown() {
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		// Unlike the European check, this returns the stored flag directly, and the setter can
		// write either value.
		return sharedPreferences.getBoolean(PREFERENCES_KEY_GDPR_DISCLAIMER_SHOWN,
				false);
	}

	public static void setGDPRDisclaimerShown(boolean shown){
		SharedPreferences sharedPreferences = PreferencesUtils
				.getSharedPreferences(ROCKETVPN_COMMON_PREFS);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(PREFERENCES_KEY_GDPR_DISCLAIMER_SHOWN, shown);
		editor.apply();
	}

    public static boolean shouldShowBrowserAnnouncement(){
        SharedPreferences sharedPreferences = PreferencesUtils
                .getSharedPreferences("Pref_Browser_Announcement");

        // Stored in its own file, so the announcement flag survives clearUserData.
        return !(sharedPreferences.getBoolean(PREFERENCES_KEY_BROWSER_ANNOUNCEMENT_SHOWN,
                false));
    }

    public static void setBrowserAnnouncementShown(){
        SharedPreferences sharedPreferences = PreferencesUtils
                .getSharedPreferences("Pref_Browser_Announcement");
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCES_KEY_BROWSER_ANNOUNCEMENT_SHOWN, true);
        editor.apply();
    }

	public static void setLastVisit(String lastVisit){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences("Pref_browser");

		Editor prefsEditor = pref.edit();
		// The visit string is stored as given in "Pref_browser".
		prefsEditor.putString("last_visit", lastVisit);
		prefsEditor.commit();
	}

	public static String getLastVisit(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences("Pref_browser");

		// An empty string means no visit has been stored.
		return pref.getString("last_visit", "");
	}

	public static void setAutoConnect(boolean autoConnect){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_AUTO_CONNECT);

		Editor prefsEditor = pref.edit();
		prefsEditor.putBoolean(PREFERENCES_KEY_AUTO_CONNECT, autoConnect);
		prefsEditor.commit();
	}

	public static boolean getAutoConnect(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_AUTO_CONNECT);

		// Auto-connect is off until setAutoConnect(true) is called.
		return pref.getBoolean(PREFERENCES_KEY_AUTO_CONNECT, false);
	}

	public static void setUserToken(String userToken){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putString("user_token", userToken);
		prefsEditor.commit();
	}

	public static String getUserToken(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		// Cleared along with the rest of the user file; an empty string means no token.
		return pref.getString("user_token", "");
	}

	public static void setBackgroundTime(long backgroundTime){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putLong("background_time", backgroundTime);
		prefsEditor.commit();
	}

	public static long getBackgroundTime(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		// 0 means no background time has been stored, or it was cleared with user data.
		return pref.getLong("background_time", 0);
	}

	public static void setUserDataCollectionAllowed(boolean allowed){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		Editor prefsEditor = pref.edit();
		prefsEditor.putBoolean(PREFERENCES_KEY_DATA_COLLECTION_ALLOWED, allowed);
		prefsEditor.commit();
	}

	public static boolean isUserDataCollectionAllowed(){
		SharedPreferences pref = PreferencesUtils
				.getSharedPreferences(PREFERENCES_NAME_USER);

		// Defaults to true, so collection counts as allowed until the user sets it false.
		return pref.getBoolean(PREFERENCES_KEY_DATA_COLLECTION_ALLOWED, true);
	}

	public static void createShortcut(LauncherApp.App application, View view){
		Context context = RocketVPNApplication.getAppContext();
		// The icon is taken from the item's laid-out view, so that view must already be measured
		// and drawn.
		RelativeLayout iconLayout = (RelativeLayout) view.findViewById(R.id.launcher_apps_item_icon);
		// Enabling the drawing cache lets getDrawingCache return a bitmap of what is on screen.
		iconLayout.setDrawingCacheEnabled(true);
		Bitmap bitmapOrig = iconLayout.getDrawingCache();

		Intent shortcutIntent = new Intent(context,
				HomeActivity.class);
		// The name, package and country extras go on the inner intent so HomeActivity gets them
		// when the shortcut is tapped.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, application.getName());
		shortcutIntent.putExtra(SHORTCUT_PACKAGE_NAME, application.getPackageName());
		shortcutIntent.putExtra(SHORTCUT_COUNTRY_CODE, application.getCountryCode());
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, application.getName());
		// Asks the launcher not to add a second shortcut with the same name.
		intent.putExtra("duplicate", false);

		// Transparent margins are trimmed first so the launcher icon fills its space.
		Bitmap resized = Bitmap.createBitmap(cropToVisibleBounds(bitmapOrig));

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
				resized);

		// Uses the legacy launcher broadcast rather than the ShortcutManager API; launchers that
		// ignore it create nothing.
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intent);
	}

	public static void createShortcut(RecyclerView recyclerView, LauncherApp.App application, int position){
		Context context = RocketVPNApplication.getAppContext();
		// Returns null when that position is off screen or not yet laid out, and then no shortcut
		// is made.
		RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
		if(viewHolder != null) {
			View view = viewHolder.itemView;

			View iconLayout = view.findViewById(R.id.launcher_apps_item_icon);
			iconLayout.setDrawingCacheEnabled(true);
			Bitmap bitmapOrig = iconLayout.getDrawingCache();

			Intent shortcutIntent = new Intent(context,
					HomeActivity.class);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, application.getName());
			shortcutIntent.putExtra(SHORTCUT_PACKAGE_NAME, application.getPackageName());
			shortcutIntent.putExtra(SHORTCUT_COUNTRY_CODE, application.getCountryCode());
			shortcutIntent.setAction(Intent.ACTION_MAIN);

			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, application.getName());
			intent.putExtra("duplicate", false);

			Bitmap resized = Bitmap.createBitmap(cropToVisibleBounds(bitmapOrig));

			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					resized);

			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendBroadcast(intent);

		}
	}

	private static Bitmap cropToVisibleBounds(Bitmap bmp){
		// Bounds start inverted (top = height, left = width, bottom and right = -1) so the first
		// visible pixel sets all four.
		int topCrop = bmp.getHeight();
		int leftCrop = bmp.getWidth();
		int bottomCrop = -1;
		int rightCrop = -1;
		for(int iRow = 0;iRow < bmp.getHeight();iRow++){
			for(int iCol = 0;iCol < bmp.getWidth();iCol++){
				// Shift binds before the mask, so this reads the alpha byte; any alpha above 0
				// counts as visible.
				if((bmp.getPixel(iCol, iRow) >> 24 & 0xff) > 0){
					leftCrop = iCol < leftCrop ? iCol : leftCrop;
					rightCrop = iCol > rightCrop ? iCol : rightCrop;
					topCrop = iRow < topCrop ? iRow : topCrop;
					bottomCrop = iRow > bottomCrop ? iRow : bottomCrop;
				}
			}
		}
		// An inverted box means no visible pixel was found, including a zero-size bitmap, so the
		// input is returned unchanged.
		if(rightCrop < leftCrop || bottomCrop < topCrop){
			return bmp;
		}else{
			// Width and height are inclusive spans; opaque pixels in columns 2–7 and rows 3–8 give
			// x 2, y 3, width 6, height 6.
			return Bitmap.createBitmap(bmp, leftCrop, topCrop,(rightCrop-leftCrop +1),(bottomCrop-topCrop+1));
		}
	}

	public static boolean isBandwidthExceeded(){
		boolean bandwidthExceeded = false;

		// Premium users never exceed; a free user with nothing stored has 0 - 0 = 0 and counts as
		// exceeded, as does total 500 with used 500.
		if (!UserManager.getInstance().getLoggedUser().isPremium() &&
				(UserManager.getTotalBandwidth() - UserManager
						.getUsedBandwidth()) <= 0)
			bandwidthExceeded = true;

		if(bandwidthExceeded){
			// Tags the next crash report with the exceeded state; a non-exceeded result writes
			// nothing, so an earlier value stays.
			Crashlytics.setString("last_bandwidth_status", "bandwidth_exceeded");
		}

		return bandwidthExceeded;
	}
}
