/*
 * Caches a remote web page for offline use and records progress in the "preferences_web_store"
 * preferences. The constructor reads the URL list from the GTM container and resets the status to
 * not started; cacheWebPage then compares the remote version with the stored one. When the remote
 * version is newer, or nothing is stored yet, the download goes to WebPageCachingIntentService and
 * a local broadcast receiver waits for the completion action. The receiver reloads the files map,
 * saves the version and background colour, and marks caching done. The version is saved only
 * there, so an interrupted download is retried next time.
 */
package com.ixravel.rocketvpn.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.appstarter.utils.PreferencesUtils;
import com.appstarter.utils.WebUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixravel.rocketvpn.entities.CacheEntry;
import com.ixravel.rocketvpn.service.WebPageCachingIntentService;
import com.ixravel.rocketvpn.utils.GTMUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class WebPageCacheManager {

    /**
     * Action the receiver listens for; on it, the files map is reread from preferences rather than
     * from the intent.
     */
    public static final String BROADCAST_MESSAGE_WEB_PAGE_CACHED = "web_page_cached";
    public static final String EXTRA_WEB_PAGE_FILES_MAP = "web_page_files_map";

    public static final int CACHING_NOT_STARTED = 0;
    public static final int CACHING_STARTED = 1;
    public static final int CACHING_DONE = 2;

    private static final String logTag = WebPageCacheManager.class.getSimpleName();

    /**
     * Static, so each new instance overwrites it and getWebPageUrl returns the URL of the most
     * recently built manager.
     */
    private static String webPageUrl = "";

    private Context context;

    /**
     * Remote version being downloaded; stays 0 until cacheWebPage starts a download and is only
     * persisted by the receiver.
     */
    private long cachedVersion = 0;

    private ArrayList<String> urlList = new ArrayList<>();
    private HashMap<String, CacheEntry> filesMap = new HashMap<>();
    /**
     * -1 means no colour has been read from the remote yet.
     */
    private long backgroundColor = -1;

    /**
     * Unregisters itself after the first matching broadcast, so each registration in cacheWebPage
     * handles one completion.
     */
    private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BROADCAST_MESSAGE_WEB_PAGE_CACHED)) {
                filesMap = getFilesMap();
                Log.d(logTag, "onReceive() - Web page cached, hash map size: " + filesMap.size());

                SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
                SharedPreferences.Editor webStoreEditor = webStorePreferences.edit();
                webStoreEditor.putLong("preferences_web_store_version", cachedVersion);
                webStoreEditor.commit();

                webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
                webStoreEditor = webStorePreferences.edit();
                webStoreEditor.putLong("preferences_web_store_background_color", backgroundColor);
                webStoreEditor.commit();

                setCachingStatus(CACHING_DONE);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };

    public WebPageCacheManager(Context context, String webPageUrl) {
        this.context = context;
        this.webPageUrl = webPageUrl;
        Log.d(logTag, "WebPageCacheManager() - Url of web page to cache: " + this.webPageUrl);

        
        getRemoteVersion();
        loadUrlList();

        setCachingStatus(CACHING_NOT_STARTED);
    }

    private static long getRemoteVersion() {
        return GTMUtils.getContainer().getLong("web_store_version");
    }

    /**
     * Narrows the stored long to an int colour, keeping the low 32 bits: 4294967295 (0xFFFFFFFF)
     * becomes -1, opaque white.
     */
    public static int getWebPageBackgroundColorFromRemote() {
        return (int) GTMUtils.getContainer().getLong("web_store_background_color");
    }

    

    /**
     * 0 means no version has ever been saved, which cacheWebPage treats as "must download".
     */
    private static long getPreferencesVersion() {
        SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
        return webStorePreferences.getLong("preferences_web_store_version", 0);
    }

    

    /**
     * Spaces are removed before splitting on commas, so "a.com, b.com" becomes ["a.com", "b.com"];
     * StringTokenizer skips empty tokens, so "a,,b" gives two entries. A null or empty value
     * leaves the current list untouched.
     */
    private void loadUrlList() {
        String urlConcatenated = GTMUtils.getContainer().getString("web_store_url_list");

        if (urlConcatenated != null && !urlConcatenated.isEmpty()) {
            
            String processedUrl = urlConcatenated.replace(" ", "");
            StringTokenizer tokenizer = new StringTokenizer(processedUrl, ",");
            urlList.clear();
            while (tokenizer.hasMoreElements()) {
                urlList.add(tokenizer.nextToken());
            }
            Log.d(logTag, String.format("getWebPageUrlListFromRemote() - Url list [size = %d]: %s", urlList.size(), urlList));
        } else {
            Log.d(logTag, String.format("getWebPageUrlListFromRemote() - Web store url list is null or empty [key: %s] ", "web_store_url_list"));
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CACHING_NOT_STARTED, CACHING_STARTED, CACHING_DONE})
    public @interface CachingStatus {
    }

    /**
     * Reads the status from preferences rather than the instance, so any component can poll it;
     * unset reads as CACHING_NOT_STARTED.
     */
    public static int getCachingStatus() {
        SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
        return webStorePreferences.getInt("preferences_web_store_caching_status", CACHING_NOT_STARTED);
    }

    private static void setCachingStatus(int cachingStatus) {
        Log.d(logTag, "setCachingStatus() - Status: " + cachingStatus);
        
        SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
        SharedPreferences.Editor webStoreEditor = webStorePreferences.edit();
        webStoreEditor.putInt("preferences_web_store_caching_status", cachingStatus);
        webStoreEditor.commit();
    }

    

    /**
     * apply writes asynchronously, unlike the commit calls used for status and version.
     */
    public static void saveFilesMap(HashMap<String, CacheEntry> filesMap) {
        Gson gson = new Gson();
        String json = gson.toJson(filesMap);

        SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
        SharedPreferences.Editor editor = webStorePreferences.edit();
        editor.putString("preferences_files_map", json).apply();
    }

    public static HashMap<String, CacheEntry> getFilesMap() {

        SharedPreferences webStorePreferences = PreferencesUtils.getSharedPreferences("preferences_web_store");
        // The default "null" equals what Gson writes for a null map, so both cases give an empty
        // map.
        String json = webStorePreferences.getString("preferences_files_map", "null");

        HashMap<String, CacheEntry> filesMap;
        if (json.equals("null")) {
            Log.e(logTag, "getFilesMap() - Files map not found in shared preferences");
            filesMap = new HashMap<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, CacheEntry>>() {
            }.getType();
            filesMap = gson.fromJson(json, type);
        }
        return filesMap;
    }

    public void cacheWebPage() {
        if (!WebUtils.isNetworkConnected()) {
            Log.d(logTag, "cacheWebPage() - Internet disabled, can't cache web page");
            return;
        }

        Log.d(logTag, String.format("cacheWebPage() - [Remote version: %d] [Prefs version: %d]", getRemoteVersion(), getPreferencesVersion()));

        
        long version = getPreferencesVersion();
        long remoteVersion = getRemoteVersion();
        // Downloads when nothing was ever cached (stored version 0) or when the remote number is
        // strictly greater; an equal or lower remote version keeps the existing files.
        if (version == 0 || remoteVersion > version) {
            clearCache();
            Log.d(logTag, "cacheWebPage() - There is a new web page version available on the server, starting caching...");
            setCachingStatus(CACHING_STARTED);
            // Registered for the caching this instance starts; onReceive unregisters it.
            LocalBroadcastManager.getInstance(this.context).registerReceiver(
                    (cacheReceiver),
                    new IntentFilter(BROADCAST_MESSAGE_WEB_PAGE_CACHED)
            );
            // cachedVersion and backgroundColor are recorded so the receiver can persist them once
            // the service reports completion.
            WebPageCachingIntentService.cache(context, webPageUrl, "main.html", urlList);
            cachedVersion = remoteVersion;
            backgroundColor = getWebPageBackgroundColorFromRemote();
        } else {
            Log.d(logTag, "cacheWebPage() - Cached web page version is up-to-date, no need to download it");
            // Reuses the stored map from the previous download and marks caching done without
            // contacting the service.
            filesMap = getFilesMap();
            setCachingStatus(CACHING_DONE);
        }
    }

    

    /**
     * Only empties the in-memory map; the map saved in preferences is left as is.
     */
    public void clearCache() {
        Log.d(logTag, "clearCache()");
        if (filesMap != null) {
            filesMap.clear();
        }
    }

    public static String getWebPageUrl() {
        return webPageUrl;
    }
}
