package com.ixravel.rocketvpn.parsers;

import android.util.Log;

import com.google.gson.Gson;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.DefaultServers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the server tags and their map coordinates bundled in res/raw/servers.json.
 */
public class JSONServersParser {

    private JSONServersParser() {
    }

    /**
     * @return the servers of the bundled file, or null when it cannot be read or parsed.
     */
    public static DefaultServers parse() {
        try {
            InputStream inputStream = RocketVPNApplication.getAppContext().getResources()
                    .openRawResource(R.raw.servers);
            try {
                // A UTF-8 reader keeps non-ASCII text intact whatever the device's default charset
                // is.
                return new Gson().fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8),
                        DefaultServers.class);
            } finally {
                // Closed even when Gson throws. A failing close also ends in the catch below.
                inputStream.close();
            }
        } catch (Exception e) {
            // Any failure, a malformed file included, gives null, so callers must check for null.
            Log.e("JSONServersParser", "Servers file error: " + e);
            return null;
        }
    }
}
