/*
 * Downloads a main page and a list of further URLs into app-private files on a worker thread, then
 * records which URL went to which file and announces completion. cache() packs the URL, file name
 * and list into an intent. onHandleIntent stores the main URL under the given name and each listed
 * URL under a name taken from the URL. It then hands the map to WebPageCacheManager.saveFilesMap
 * and sends the local broadcast "web_page_cached". A failure on one file is printed and the rest
 * still proceed, and the broadcast is sent regardless.
 */
package com.ixravel.rocketvpn.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.appstarter.utils.WebUtils;
import com.ixravel.rocketvpn.entities.CacheEntry;
import com.ixravel.rocketvpn.managers.WebPageCacheManager;
import com.ixravel.rocketvpn.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class WebPageCachingIntentService extends IntentService {

    private static final String logTag = WebPageCachingIntentService.class.getSimpleName();
    /**
     * Maps each URL to its stored file for this service instance; a URL already present is not
     * downloaded again.
     */
    private HashMap<String, CacheEntry> cacheEntries = new HashMap<>();

    public WebPageCachingIntentService() {
        super(logTag);
    }

    public WebPageCachingIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "onHandleIntent() - Initial cache size: " + cacheEntries.size());

        long startTime = System.currentTimeMillis();

        ArrayList<String> urls = intent.getStringArrayListExtra("web_page_url_list");
        String url = intent.getStringExtra("web_page_url");
        String fileName = intent.getStringExtra("web_page_file_name");

        try {
            downloadAndStore(url, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0 ; i < urls.size() ; i++) {
            url = urls.get(i);
            fileName = FileUtils.extractFileNameFromUrl(url);

            try {
                downloadAndStore(url, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The map is saved once, after every download has been attempted.
        WebPageCacheManager.saveFilesMap(cacheEntries);

        Log.d(logTag, "sendWebPageCachedBroadcastMessage()");

        Intent message = new Intent("web_page_cached");

        LocalBroadcastManager.getInstance(this).sendBroadcast(message);

        Log.d(logTag, String.format("onHandleIntent() - Page cached in %f sec [files in cache: %d]",
                (float)(System.currentTimeMillis() - startTime) / 1000, cacheEntries.size()));
    }

    /**
     * urls must not be null: its size is logged here and it is iterated in onHandleIntent.
     */
    public static void cache(Context context, String url, String fileName, ArrayList<String> urls) {
        Log.d(logTag, String.format("cache() - URL list [size = %d]: %s", urls.size(), urls));

        Intent intent = new Intent(context, WebPageCachingIntentService.class);
        intent.putExtra("web_page_url", url);
        intent.putExtra("web_page_file_name", fileName);
        intent.putStringArrayListExtra("web_page_url_list", urls);

        context.startService(intent);
    }

    private void downloadAndStore(String url, String fileName) throws IOException {
        Log.d(logTag, "downloadAndStore() - File: " + fileName);

        // URLs are skipped silently when the device is offline or the URL is already cached, and
        // they get no new entry.
        if (!WebUtils.isNetworkConnected() || cacheEntries.get(url) != null) {
            return;
        }

        // Copies one byte at a time; both streams are closed on every path, and an exception
        // leaves the partial file on disk with no entry recorded for it.
        try (InputStream is = new URL(url).openConnection().getInputStream();
             FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
            for(int data = is.read() ; data != -1 ; data = is.read()) {
                fos.write(data);
            }
        }

        // Reached only after the copy has finished, so the saved map lists only complete files.
        cacheEntries.put(url, new CacheEntry(fileName));

        Log.d(logTag, "This file was cached: " + fileName);
    }
}
