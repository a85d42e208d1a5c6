/*
 * Stand-in for the MoPub SDK AdapterHelper (com.mopub.nativeads): gives the view of a native ad,
 * inflated from the ViewBinder's layout (or the view handed back for reuse).
 */
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AdapterHelper {

    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (convertView != null) {
            return convertView;
        }
        // Inflated only; MoPub also renders the ad into this view.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }
}
