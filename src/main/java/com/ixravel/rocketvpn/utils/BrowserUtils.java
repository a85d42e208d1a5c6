/*
 * Performs blocking HTTP GET and form POST requests with OkHttp and checks whether a package is
 * installed. Both request methods check connectivity first, then build a new client with the given
 * timeouts. They return the response body as a string or throw AppStarterException: -100 when
 * offline, -200 for an unsuccessful status and -101 for any IOException. buildUrlWithParams only
 * feeds the POST debug log.
 */
package com.ixravel.rocketvpn.utils;

import android.content.pm.PackageManager;
import android.util.Log;

import com.appstarter.exceptions.AppStarterException;
import com.appstarter.utils.WebUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BrowserUtils {

    private static String TAG = "BrowserUtils";

    private BrowserUtils() {}


    public static String doHttpGet(String url, final long timeoutMillis) throws AppStarterException {
        Log.d(TAG, "doHttpGet - url: " + url);
        // Check connectivity.
        if (!WebUtils.isNetworkConnected()) {
            throw new AppStarterException(-100);
        }

        // Build HTTP client.
        final OkHttpClient client = new OkHttpClient();

        // Set timeouts.
        client.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        // Execute the request.
        try {
            // Build the REST request.
            final Request request = new Request.Builder()
                    .url(new URL(url))
                    .build();

            // execute() is synchronous, so the calling thread blocks until the response or a
            // timeout.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // Success means a 2xx status; the whole body is read into memory as a string.
                return response.body().string();
            } else {
                throw new AppStarterException(-200,
                        "doHttpGet - " + "OkHttp.Response is not successful - " + response.message() + " (" + response.code() + ")");
            }
        } catch (IOException ioException) {
            // new URL throws MalformedURLException, a subclass of IOException, so a bad URL also
            // ends here with -101.
            throw new AppStarterException(ioException, -101);
        }

    }

    /**
     * params must not be null: the form loop below iterates it directly, even though the logging
     * helper tolerates null.
     */
    public static String doHttpPost(String url, final Map<String, String> params, final long timeoutMillis) throws AppStarterException {
        // The log shows the parameters as a query string, but they are actually sent in the form
        // body.
        Log.d(TAG, "doHttpPost - url: " + buildUrlWithParams(url, params));

        // Check connectivity.
        if (!WebUtils.isNetworkConnected()) {
            throw new AppStarterException(-100);
        }

        // Build HTTP client.
        final OkHttpClient client = new OkHttpClient();

        // Set timeouts.
        client.setConnectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

        // Add params.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Each pair becomes a form field, and FormEncodingBuilder URL-encodes it into an
            // application/x-www-form-urlencoded body.
            formEncodingBuilder.add(param.getKey(), param.getValue());
        }
        final RequestBody formBody = formEncodingBuilder.build();

        // Execute the request.
        try {
            // Build the REST request.
            final Request request = new Request.Builder()
                    .url(new URL(url))
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                throw new AppStarterException(-200,
                        "doHttpPost - " + "OkHttp.Response is not successful - " + response.message() + " (" + response.code() + ")");
            }
        } catch (IOException ioException) {
            throw new AppStarterException(ioException, -101);
        }

    }

    private static String buildUrlWithParams(String baseUrl, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        if (params != null && (params.size() > 0)) {
            boolean firstParam = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.append(firstParam ? "?" : "&").append(param.getKey()).append("=").append(param.getValue());
                firstParam = false;
            }
        }
        return builder.toString();
    }

    /**
     * The lookup result is ignored; only NameNotFoundException, thrown for an unknown package,
     * makes the method return false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        boolean found = true;

        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }
}
