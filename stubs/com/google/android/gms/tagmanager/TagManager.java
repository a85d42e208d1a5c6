/*
 * Stand-in for Google Play services Tag Manager (com.google.android.gms.tagmanager): loads a
 * container from the raw resource it is given. The resource is a JSON object of key -> value
 * (string, boolean or number). No container is fetched from the network here, so both load
 * methods serve that bundled default.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TagManager {

    private static final String TAG = "TagManager";

    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context.getApplicationContext());
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResourceId) {
        return load(defaultContainerResourceId);
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // No network container is available, so the bundled default is the one served.
        return load(defaultContainerResourceId);
    }

    private PendingResult<ContainerHolder> load(final int resourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public ContainerHolder await(long time, TimeUnit unit) {
                // The timeout is ignored; the holder is built at once from the bundled resource,
                // where the real PendingResult waits up to that time.
                return new ContainerHolder(new Container(readValues(resourceId)));
            }
        };
    }

    private Map<String, Object> readValues(int resourceId) {
        Map<String, Object> values = new HashMap<>();
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read container resource " + resourceId, e);
        }
        return values;
    }
}
