/*
 * Fills the home screen once the server list loads. It stores the list on HomeActivity, picks a
 * default server if none is set, and shows that server's country. It then feeds both
 * quick-location adapters, swaps the browser progress for its list, and refreshes the launcher and
 * browser cards. A load error is ignored and changes no views.
 */
package com.ixravel.rocketvpn.activities;

import android.view.View;

import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

final class ServersLoadedListener implements VPNManager.onServersLoadedListener {
    final HomeActivity homeActivity;

    ServersLoadedListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onServersLoaded(ArrayList<ServerItem> serverItems) {
        homeActivity.serverItems = serverItems;

        // The first server becomes current only when nothing has been chosen yet, so an earlier
        // selection survives a reload; an empty list sets nothing.
        if (VPNManager.getCurrentServer() == null && serverItems.size() > 0) {
            VPNManager.setCurrentServer(serverItems.get(0));
        }
        homeActivity.locationText.setText(VPNManager.getCountryName(VPNManager
                .getCurrentServer()));

        // The location and status cards show the virtual location only while the static VPN flag
        // is set.
        if (HomeActivity.sIsVPNEnabled) {
            homeActivity.locationCard.setVirtualLocation(VPNManager.getCurrentServer());
            homeActivity.statusCard.setVirtualLocation(VPNManager.getCurrentServer());
        }

        homeActivity.quickLocationsAdapter.addAll(homeActivity.serverItems);
        homeActivity.browserQuickLocationAdapter.addAll(homeActivity.serverItems);
        homeActivity.browserQuickLocationProgress.setVisibility(View.GONE);
        homeActivity.browserQuickLocationList.setVisibility(View.VISIBLE);
        homeActivity.locationDownArrow.setVisibility(View.VISIBLE);
        homeActivity.launcherCard.refreshStarredApps();
        homeActivity.browserCard.refreshBrowserCard();
        HomeActivity.updateServerViews(homeActivity);
    }

    @Override
    public final void onError() {
        // ignored
    }
}
