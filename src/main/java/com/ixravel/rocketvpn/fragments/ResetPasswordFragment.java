/*
 * Shows the password-reset verification page in an embedded WebView. A progress overlay stays
 * visible while the page loads and is hidden once loading reaches 100 percent.
 */
package com.ixravel.rocketvpn.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixravel.rocketvpn.R;

public class ResetPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        final LinearLayout progressBar = (LinearLayout) view.findViewById(R.id.loadContentProgressBar);
        WebView web = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = web.getSettings();
        // JavaScript is enabled so the page's scripts can run.
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The overlay is shown again for each new load below 100 percent, but only if it
                // is currently hidden.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Only exactly 100 hides the overlay; values such as 90 leave it as set above.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
        String site = "https://accounts.example/user/password_reset/verification/";
        web.loadUrl(site);
        return view;
    }
}
