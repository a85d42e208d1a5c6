package com.ixravel.rocketvpn.entities;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixravel.rocketvpn.managers.WebPageCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Serves WebView requests from files under mRootDir when the URL is a key of the shared cache map.
 */
public class CachedWebViewClient extends WebViewClient {
	
	private static final String TAG = CustomWebViewClient.class.getSimpleName();
	
	File mRootDir;
	
	/** 
	 * Key = web resource URL
	 * Value = cache entry describing the file on local storage
	 */
	private final HashMap<String, CacheEntry> mWebPageFilesMap;
	
	public CachedWebViewClient(File rootDir) {
		mRootDir = rootDir;
		
		// The map comes from WebPageCacheManager, so entries added there later are visible here.
		mWebPageFilesMap = WebPageCacheManager.getFilesMap();
	}
	
	@Override
	public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
		WebResourceResponse ret = null;
		
		CacheEntry cacheEntry = mWebPageFilesMap.get(url);
		if (cacheEntry == null) {
			// we don't need to intercept this request, let the WebView handle it
			Log.d(TAG, "shouldInterceptRequest() - No file present in cache for this Url: " + url);
			return null;
		}
		
		// The cache entry holds only a file name; the path is always resolved against mRootDir.
		String cachedFilePath = mRootDir.getPath() + File.separator + cacheEntry.getFileName();
		File cachedFile = new File(cachedFilePath);
		
		// A listed entry whose file is absent falls through and returns null, so the WebView loads
		// the URL normally.
		if (cachedFile.exists()) {
			Log.d(TAG, "shouldInterceptRequest() - File already in cache: " + cacheEntry.getFileName());
			
			// file is cached, we create and return that resource as the response:
			try {
				// The stream is handed to the WebView through the response and is not closed here.
				ret = new WebResourceResponse(cacheEntry.getMimeType(), cacheEntry.getEncoding(), 
						new FileInputStream(cachedFile));
			} catch (FileNotFoundException e) {	
				// if file not found 
				Log.d(TAG, "Error loading cached file: " + cachedFile.getPath() + " : " + e.getMessage(), e);
			}
		}
		
		return ret;
	}
	
}
