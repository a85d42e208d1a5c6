/*
 * A Mapbox map view held at zoom level 2 around latitude 50, longitude 0. It consumes every touch
 * it receives without passing it to MapView's own handling. addMarker keeps at most one position
 * marker, picks its icon from the connection flag and recenters the map on it.
 */
package com.ixravel.rocketvpn.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.ixravel.rocketvpn.R;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.views.MapView;

public class MapViewCustom extends MapView {

    private final LatLng center = new LatLng(50, 0);
    private Marker marker;

    public MapViewCustom(Context context) {
        super(context);
        init();
    }

    protected MapViewCustom(Context context, int tileSizePixels, MapTileLayerBase tileLayer) {
        super(context, tileSizePixels, tileLayer);
        init();
    }

    protected MapViewCustom(Context context, int tileSize, MapTileLayerBase aTileProvider, Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(context, tileSize, aTileProvider, tileRequestCompleteHandler, attrs);
        init();
    }

    public MapViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor runs this; equal minimum and maximum zoom hold the map at level 2, and
     * tiles are cached on disk.
     */
    private void init() {
        String accessToken = "YOUR_MAPBOX_ACCESS_TOKEN";
        setAccessToken(accessToken);
        setCenter(center);
        setZoom(2);
        setMinZoomLevel(2);
        setMaxZoomLevel(2);
        getTileProvider().setDiskCacheEnabled(true);
        setTileSource(new MapboxTileLayer("YOUR_MAPBOX_MAP_ID"));

    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true without calling the superclass consumes the touch, so MapView's own touch
        // handling is skipped.
        return true;
    }

    public void addMarker(LatLng location, boolean connectionOn) {

        Log.d("MapViewCustom", "addMarker lat:" + location.getLatitude() + " lng:" + location.getLongitude());
        // Removing the previous marker keeps at most one on the map.
        if (marker != null)
            removeMarker(marker);

        marker = new Marker(this, "", "", location);
        marker.setMarker(getContext().getResources().getDrawable(connectionOn ? R.drawable.ic_map_position_on : R.drawable.ic_map_position_off));
        addMarker(marker);

        // Zoom goes back to 2 and the map moves from wherever it was to center on the new marker.
        getController().setZoom(2);
        getController().setCenter(marker.getPoint());
    }
}
