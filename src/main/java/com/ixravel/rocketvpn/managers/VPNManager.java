/*
 * Keeps the VPN server list and notification settings in static state and SharedPreferences. The
 * public loadServers decides between the two-hour cache written by storeRocketVpnServers and a
 * fresh fetch through the private loadServers. Both paths run initServerFlags before handing the
 * list to an onServersLoadedListener, so flag ids in sFlags are ready when the list arrives.
 * Server coordinates are parsed lazily from JSONServersParser into a tag-keyed map on the first
 * getServerLatLong call.
 */
package com.ixravel.rocketvpn.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.appstarter.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.entities.DefaultServers;
import com.ixravel.rocketvpn.parsers.JSONServersParser;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VPNManager {
    public static final String PREF_NAME_NOTIFICATIONS = "pref_Notifications";

    public static final String PREF_KEY_NOTIFICATIONS_IDLE_TYPE = "idle_type";
    public static final String PREF_KEY_NOTIFICATIONS_BANDWIDTH_TYPE = "bandwidth_type";

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    public static final int SERVERS_REFRESH_INTERVAL = 2 * 60 * 60 * 1000; 

    /**
     * Maps a server's country code, in the case it arrived in, to the id of a drawable flag; only
     * initServerFlags fills it and it is shared process-wide.
     */
    public static HashMap<String, Integer> sFlags = new HashMap<>();

    private static ServerItem currentServer;
    private static VPNManager instance = null;

    private VPNManager() {
    }

    public static VPNManager getInstance() {
        if (instance == null)
            instance = new VPNManager();

        return instance;
    }

    /**
     * Falls back lazily to UserManager's last server only while nothing has been set; once a value
     * is cached, later changes to the last server are not picked up here.
     */
    public static ServerItem getCurrentServer() {
        if(currentServer == null && UserManager.getLastServer() != null)
            currentServer = UserManager.getLastServer();

        return currentServer;
    }

    public static void setCurrentServer(ServerItem server) {
        VPNManager.currentServer = server;
    }

    /**
     * A refresh happens on forceRefresh or when the stored timestamp is more than
     * SERVERS_REFRESH_INTERVAL old. Because the timestamp defaults to 0, the first run is always
     * stale (0 + 7,200,000 is less than the current time). While the VPN is on, both force and
     * staleness are ignored and the cache is used.
     */
    public static void loadServers(boolean forceRefresh, final onServersLoadedListener listener) {
        // Servers are only fetched again while the VPN is off
        if (!HomeActivity.sIsVPNEnabled && (forceRefresh || getLastServersStoredTimestamp() + SERVERS_REFRESH_INTERVAL < System.currentTimeMillis())) {
            loadServers(listener);
        } else {
            
            ArrayList<ServerItem> lastServers = restoreRocketVpnServers();
            // No stored list means the cache path cannot answer, so it fetches even while the VPN
            // is on.
            if (lastServers == null) {
                loadServers(listener);
            } else {
                initServerFlags(lastServers);
                listener.onServersLoaded(lastServers);
            }
        }
    }

    private static void loadServers(final onServersLoadedListener listener) {
        UserManager userManager = UserManager.getInstance();
        userManager.getAFClientService().getServers(new ResponseCallback<ServersResponse>() {
            @Override
            public void success(ServersResponse servers) {
                // The response's countries are copied into a new ArrayList because the listener
                // and the Gson store both take an ArrayList.
                ArrayList<ServerItem> list = new ArrayList<>(servers.getCountries());
                initServerFlags(list);
                listener.onServersLoaded(list);

                // Storing after the callback also renews the timestamp, which restarts the
                // two-hour window.
                storeRocketVpnServers(list);
            }

            @Override
            public void failure(ApiException e) {
                // A failed fetch does not fall back to the stored list; the listener only gets
                // onError.
                listener.onError();
            }
        });
    }

    public static String getCountryName(ServerItem item){
        String code = item.getCountry();
        // A locale with an empty language and only a region yields that country's name in the
        // device's default locale, e.g. "DE" gives "Germany" on an English device.
        return new Locale("", code).getDisplayCountry();
    }

    public static String getCountryName(String code){
        return new Locale("", code).getDisplayCountry();
    }

    /**
     * Resource names are looked up upper-cased, so code "us" resolves a drawable named "US".
     * getIdentifier returns 0 when none exists, and such codes are not stored, so they are looked
     * up again on each call.
     */
    public static void initServerFlags(ArrayList<ServerItem> list) {
        Context context = RocketVPNApplication.getAppContext();

        for (ServerItem serverItem : list) {
            String countryCode = serverItem.getCountry();

            if (!sFlags.containsKey(countryCode)) {
                int resourceId = context.getResources().getIdentifier(countryCode.toUpperCase(Locale.US), "drawable",
                        context.getPackageName());

                if (resourceId > 0)
                    sFlags.put(countryCode, resourceId);
            }
        }
    }

    /**
     * commit writes synchronously, so the list and its timestamp are on disk before this returns.
     */
    public static void storeRocketVpnServers(ArrayList<ServerItem> serverItems) {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences("pref_RocketVPNServers");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String serversToJson = gson.toJson(serverItems);
        editor.putString("lastServers", serversToJson);
        editor.putLong("lastServers_timestamp", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Gson needs the TypeToken to rebuild ServerItem elements rather than generic maps.
     * loadServers treats a null result as no cache.
     */
    public static ArrayList<ServerItem> restoreRocketVpnServers() {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences("pref_RocketVPNServers");
        String serversToJson = sharedPreferences.getString("lastServers", "");
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ServerItem>>() {
        }.getType();
        return gson.fromJson(serversToJson, listType);
    }

    public static long getLastServersStoredTimestamp() {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences("pref_RocketVPNServers");
        return sharedPreferences.getLong("lastServers_timestamp", 0);
    }

    /**
     * Each level pairs a percentage threshold with the notification icon and background colour
     * used for it.
     */
    public enum NotificationLevel {
        LEVEL_70(70, R.drawable.ic_stat_notify_upgrade, R.color.rocketvpn_accent),
        LEVEL_25(25, R.drawable.ic_stat_notify_twentyfive, R.color.rocketvpn_accent),
        LEVEL_0(0, R.drawable.ic_stat_notify_zero, R.color.rocketvpn_red);

        public final int drawableId;
        public final int percentage;
        public final int backgroundColorId;

        NotificationLevel(int percentage, int drawableId, int backgroundColorId) {
            this.percentage = percentage;
            this.drawableId = drawableId;
            this.backgroundColorId = backgroundColorId;
        }
    }

    /**
     * Resets both types to 0; note the idle getter defaults to 1 when unset, so a reset changes
     * what it returns.
     */
    public static void resetNotifications() {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences(PREF_NAME_NOTIFICATIONS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VPNManager.PREF_KEY_NOTIFICATIONS_BANDWIDTH_TYPE, 0);
        editor.putInt(VPNManager.PREF_KEY_NOTIFICATIONS_IDLE_TYPE, 0);
        editor.commit();
    }

    public static void editIdleActivityNotificationPreference(int type) {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences(PREF_NAME_NOTIFICATIONS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_KEY_NOTIFICATIONS_IDLE_TYPE, type);
        editor.commit();
    }

    public static int getIdleNotificationTypePreference() {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences(PREF_NAME_NOTIFICATIONS);
        return sharedPreferences.getInt(PREF_KEY_NOTIFICATIONS_IDLE_TYPE, 1);
    }

    private static DefaultServers defaultServers;
    private static HashMap<String, DefaultServers.Servers.Coordinates> serverCoordinates = new HashMap<>();
    /**
     * Parsing runs only while defaultServers is null, so a null parse result is retried on the
     * next call. With duplicate tags the later entry wins, and an unknown tag returns null.
     */
    public static DefaultServers.Servers.Coordinates getServerLatLong(final String serverTag){
        if(defaultServers == null){
            defaultServers = JSONServersParser.parse();

            if(defaultServers != null && defaultServers.getServers() != null){
                for(int i = 0; i < defaultServers.getServers().length; i++){
                    String tag = defaultServers.getServers()[i].getTag();
                    serverCoordinates.put(tag, defaultServers.getServers()[i].getCoordinates());
                }
            }
        }

        return serverCoordinates != null ? serverCoordinates.get(serverTag) : null;
    }

    public static void editBandwidthNotificationPreference(int type) {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences(PREF_NAME_NOTIFICATIONS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREF_KEY_NOTIFICATIONS_BANDWIDTH_TYPE, type);
        editor.commit();
    }

    public static int getBandwidthNotificationTypePreference() {
        SharedPreferences sharedPreferences = PreferencesUtils.getSharedPreferences(PREF_NAME_NOTIFICATIONS);
        return sharedPreferences.getInt(PREF_KEY_NOTIFICATIONS_BANDWIDTH_TYPE, 0);
    }
    
    /**
     * Callback for both loadServers paths; onError is only reached from a failed network fetch.
     */
    public interface onServersLoadedListener {
        void onServersLoaded(ArrayList<ServerItem> serverItems);

        void onError();
    }
}
