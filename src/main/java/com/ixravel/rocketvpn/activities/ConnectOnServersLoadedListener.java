/*
 * Once the server list arrives, its first entry becomes the current server and a VPN connection
 * starts; a load error does nothing.
 */
package com.ixravel.rocketvpn.activities;

import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

final class ConnectOnServersLoadedListener implements VPNManager.onServersLoadedListener {
    final HomeActivity homeActivity;

    ConnectOnServersLoadedListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onServersLoaded(ArrayList<ServerItem> serverItems) {
        // An empty list skips the selection and keeps whatever server was already current, but
        // connectVpn below still runs.
        if (serverItems.size() > 0) {
            VPNManager.setCurrentServer(serverItems.get(0));
        }
        homeActivity.connectVpn();
    }

    @Override
    public final void onError() {
        // ignore
    }
}
