/*
 * Shows the given progress bar while the WebView starts a page, and hides it with GONE, which
 * removes it from layout, when the page finishes. A null progress bar is allowed and is simply
 * skipped.
 */
package com.ixravel.rocketvpn.entities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class CustomWebViewClient extends WebViewClient {
	
	private ProgressBar mProgressBar;
	
	public CustomWebViewClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
	}
	
}
