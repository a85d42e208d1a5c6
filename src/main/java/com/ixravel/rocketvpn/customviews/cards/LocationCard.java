/*
 * Shows on a map card where traffic appears to come from: the chosen VPN server's country while
 * connected, or the device's real location otherwise. setVPN, setActualLocation and
 * setVirtualLocation each store one piece of state and call updateLocation. That method recomputes
 * the whole card from all stored values, so the order of those calls does not change the final
 * result. The map stays hidden behind a spinner until updateLocation has something to show.
 */
package com.ixravel.rocketvpn.customviews.cards;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.customviews.MapViewCustom;
import com.ixravel.rocketvpn.entities.DefaultServers;
import com.ixravel.rocketvpn.entities.MapLocation;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.bradaza.caketube.pojo.ServerItem;

public class LocationCard extends LinearLayout {

    public static final String GTM_ID = "location";
	private TextView titleView;
	private MapViewCustom mapView;
	private TextView locationView;

	/**
	 * Set through setListener; until then, taps on change location are ignored.
	 */
	private iLocationView listener;



	private MapLocation actualLocation;
	private ServerItem virtualServer;
	private Address actualAddress;
	private LinearLayout spinnerLayout;
	private FrameLayout mapContainer;

	/**
	 * The activity must implement iLocationView, otherwise the cast throws ClassCastException.
	 */
	public void setListener(Activity activity) {
		listener = (iLocationView) activity;
	}

	public LocationCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

	public LocationCard(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public LocationCard(Context context) {
		super(context);

		initViews();
	}


	private void initViews() {

		inflate(getContext(), R.layout.customview_location, this);
		this.setBackgroundResource(R.drawable.img_card);

		titleView = (TextView) findViewById(R.id.customview_bandwidth_txtCardTitle);

		mapContainer = (FrameLayout)findViewById(R.id.customview_bandwidth_flyMapview);
		spinnerLayout = (LinearLayout)findViewById(R.id.customview_bandwidth_llySpinner);

		// The spinner shows until the first updateLocation call that reveals the map.
		mapContainer.setVisibility(GONE);
		spinnerLayout.setVisibility(VISIBLE);


		mapView = (MapViewCustom) findViewById(R.id.customview_bandwidth_mapview);
		locationView = (TextView) findViewById(R.id.customview_bandwidth_txtLocation);
		signalIcon = (ImageView) findViewById(R.id.customview_bandwidth_imgSignal);

		changeLocationView = (TextView)findViewById(R.id.customview_bandwidth_txtChangeLocation);

		changeLocationView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onChangeLocationClicked();
				}
			}
		});
	}

	/**
	 * Empty until updateSignalIcon sets an image.
	 */
	private ImageView signalIcon;
	private TextView changeLocationView;

	private boolean vpnConnected;


	/**
	 * Sets the VPN state and refreshes the shown location.
	 * 
	 * @param vpnStarted
	 *            true if vpn started
	 */
	public void setVPN(boolean vpnStarted) {

		// The state is stored before the refresh, so updateLocation picks the matching branch.
		this.vpnConnected = vpnStarted;
		updateLocation();
	}

	public void updateLocation() {
		// When connected with no virtual server yet, nothing happens and the card stays as it was,
		// spinner included.
		if (vpnConnected) {

			if(virtualServer != null){
				DefaultServers.Servers.Coordinates coordinates = VPNManager.getServerLatLong(virtualServer.getCountry());
				// A country without known coordinates still gets its name and title below, just no
				// new marker.
				if (coordinates != null) {
					double lat = Double.parseDouble(coordinates.getLatitude());
					double lon = Double.parseDouble(coordinates.getLongitude());
					LatLng point = new LatLng(lat, lon);
					mapView.addMarker(point, true);

				}

				locationView.setText(VPNManager.getCountryName(virtualServer));
				titleView.setText(RocketVPNApplication.getAppContext().getResources().getString(R.string.virtual_location));

				mapContainer.setVisibility(VISIBLE);
				spinnerLayout.setVisibility(GONE);
			}

		} else {

			// Set actual location from the address or the map location
			boolean locationSet = false;

			// The address is used only when it has a non-empty locality and country code, giving
			// text such as "Lyon, FR". Otherwise the stored map location is tried.
			if (actualAddress != null && actualAddress.getLocality() != null
					&& !"".equals(actualAddress.getLocality())
					&& actualAddress.getCountryCode() != null && !"".equals(actualAddress
					.getCountryCode())) {

				LatLng point = new LatLng(actualAddress.getLatitude(), actualAddress.getLongitude());
				mapView.addMarker(point, false);

				locationView.setText(actualAddress.getLocality() + ", "
						+ actualAddress.getCountryCode());
				titleView.setText(R.string.actual_location);
				locationSet = true;

			} else if (actualLocation != null && actualLocation.getCity() != null
					&& actualLocation.getCountry() != null
					&& actualLocation.getLatitude() != null
					&& actualLocation.getLongitude() != null) {

				// Both coordinates are parsed before the marker is added. So a value like "abc"
				// throws before the map or text changes, and the card falls through to not
				// available.
				try {
					double lat = Double.parseDouble(actualLocation.getLatitude());
					double lon = Double.parseDouble(actualLocation.getLongitude());
					
					LatLng point = new LatLng(lat, lon);
					mapView.addMarker(point, false);


					locationView.setText(actualLocation.getCity() + ", "
							+ actualLocation.getCountry());
					titleView.setText(R.string.actual_location);
					locationSet = true;


				} catch (NumberFormatException ex) {
				}

			}

			// Neither source was usable, so the card shows not available under the generic
			// location title.
			if (!locationSet) {
				locationView.setText(R.string.not_available);
				titleView.setText(getContext().getString(R.string.location));
			}


			// Unlike the connected branch, this always reveals the map, even with no location to
			// mark.
			mapContainer.setVisibility(VISIBLE);
			spinnerLayout.setVisibility(GONE);
		}


	}

	/**
	 * Update signal icon.
	 *
	 * @param resID
	 *            the new signal icon
	 */
	public void updateSignalIcon(int resID) {
		// The resource id replaces whatever image the icon held.
		signalIcon.setImageResource(resID);
	}

	/**
	 * Actual location item to show details.
	 *
	 * @param actualLocation
	 *            the new actual location
	 */
	public void setActualLocation(MapLocation actualLocation) {
		this.actualLocation = actualLocation;
		updateLocation();
	}

	/**
	 * Sets the virtual location.
	 *
	 * @param server
	 *            the server of the new virtual location
	 */
	public void setVirtualLocation(ServerItem server) {
		this.virtualServer = server;

		updateLocation();
	}

	public interface iLocationView {
		void onChangeLocationClicked();
	}
}
