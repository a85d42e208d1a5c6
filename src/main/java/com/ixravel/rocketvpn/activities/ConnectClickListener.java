/*
 * Picks what the home connect button does from the home screen's state. It disconnects when
 * connected, shows a no-internet toast when offline, and connects otherwise.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.bradaza.caketube.AFConnectionService;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

/**
 * The home connect button: connects, or disconnects when connected.
 */
final class ConnectClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;

    ConnectClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Disconnecting never depends on the network flag. Any state other than CONNECTED takes
        // the connect path once the network is up.
        if (homeActivity.connectionState == AFConnectionService.VPNConnectionState.CONNECTED) {
            AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_HOME, AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_DISCONNECT);
            homeActivity.disconnectVpn();
        } else if (!homeActivity.networkConnected) {
            homeActivity.showNoInternetToast();
        } else {
            AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_HOME, AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_CONNECT);
            UserManager.setConnectBtnStatus(true);
            homeActivity.connectVpn();
        }
    }
}
