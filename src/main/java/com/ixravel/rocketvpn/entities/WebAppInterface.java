package com.ixravel.rocketvpn.entities;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixravel.rocketvpn.managers.UserManager;

/**
 * A bridge whose annotated methods can be called from JavaScript in a WebView that this object is
 * exposed to. The constructor casts the context to WebViewCallbacks, so the context must implement
 * that interface. Each forwarding method passes its call and arguments straight to the context,
 * and skips the call when the context was null. isLoggedIn instead answers from the user that
 * UserManager reports as logged in.
 */
public class WebAppInterface {
	
	/**
	 * Implemented by the hosting context; each method matches one JavaScript-callable method
	 * below.
	 */
	public interface WebViewCallbacks {
		
		void onStartWebViewCollapseAnimation(long animationDuration);
		
		void onStartWebViewExpandAnimation(long animationDuration);
		
		void onProductSelected(String sku);
		
		void onLoginClicked();
		
		void onBilling();
		
	}

    private Context mContext;

    private WebViewCallbacks mWebViewCallbacks;

    public WebAppInterface(Context context) {
        mContext = context;
        mWebViewCallbacks = (WebViewCallbacks) context;
    }
    
    @JavascriptInterface
    public void onStartWebViewCollapseAnimation(long animationDuration) {
    	if (mWebViewCallbacks != null)
    		mWebViewCallbacks.onStartWebViewCollapseAnimation(animationDuration);
    	
    }
    
    @JavascriptInterface
    public void onStartWebViewExpandAnimation(long animationDuration) {
    	if (mWebViewCallbacks != null)
    		mWebViewCallbacks.onStartWebViewExpandAnimation(animationDuration);
    }
    
    @JavascriptInterface
    public void onProductSelected(String sku) {
    	if (mWebViewCallbacks != null)
    		mWebViewCallbacks.onProductSelected(sku);
    }
    
    @JavascriptInterface
    public void onLoginClicked() {
    	if (mWebViewCallbacks != null)
    		mWebViewCallbacks.onLoginClicked();
    }
    
    @JavascriptInterface
    public void onBilling() {
    	if (mWebViewCallbacks != null)
    		mWebViewCallbacks.onBilling();
    }
    
    @JavascriptInterface
    public boolean isLoggedIn() {
        RocketVPNUser user = UserManager.getInstance().getLoggedUser();
        return user.isLoggedIn();
    }

}
