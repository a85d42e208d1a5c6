/*
 * Tracks connectivity broadcasts and drives the VPN management object: the first connection
 * resumes, a change of network type reconnects, and losing all networks pauses. A readable status
 * line is logged only when it differs from the last one.
 */
package com.gardemex.openvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
	/**
	 * -1 means no connected network has been seen yet, or the network was lost.
	 */
	private int lastNetworkType=-1;
	private String lastStatus=null;
	private OpenVpnManagement management;

	public NetworkStateReceiver(OpenVpnManagement _management) {
		this.management = _management;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn =  (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();

		String status = null;
		if (networkInfo==null) {
			status = "not connected";
		} else {

			String subtype = networkInfo.getSubtypeName();
			if (subtype == null ) {
				subtype = "";
			}
			String extrainfo = networkInfo.getExtraInfo();
			if (extrainfo == null)
				extrainfo="";

			// The arguments are reordered, for example "CONNECTED LTE to MOBILE internet":
			// detailed state, subtype, type name, extra info.
			status = String.format("%2$s %4$s to %1$s %3$s",
										networkInfo.getTypeName(),
										networkInfo.getDetailedState(),
										extrainfo, subtype);
		}

		if (networkInfo!=null && networkInfo.getState()== NetworkInfo.State.CONNECTED) {
            int newnet = networkInfo.getType();

            // A repeated broadcast for the same type does nothing. After a pause, lastNetworkType
            // is -1, so the next connection calls resume instead of reconnect.
            if(lastNetworkType != newnet) {
				if (lastNetworkType == -1) {
                    this.management.resume();
                } else {
					this.management.reconnect();
				}
            }
            lastNetworkType = newnet;
        } else if (networkInfo==null) {
			lastNetworkType=-1;
			this.management.pause();
		}
		if(!status.equals(lastStatus))
			OpenVpn.logInfo(String.format("Network Status: %s", status));

		lastStatus=status;
	}
}
