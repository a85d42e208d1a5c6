/*
 * Dialog click handler that deletes one launcher app. It removes the stored entry for the app's
 * package name and country code, redraws the starred apps, and reports the new total to analytics.
 */
package com.ixravel.rocketvpn.activities;

import android.content.DialogInterface;

import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

final class DeleteLauncherAppDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;
    final LauncherApp.App app;

    DeleteLauncherAppDialogListener(HomeActivity activity, LauncherApp.App app) {
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DbManager.deleteLauncherApp(app.getPackageName(), app.getCountryCode());
        activity.launcherCard.refreshStarredApps();
        // The count is read after the delete, so the event carries the number of apps left.
        AnalyticsUtils.sendEvent("rocket_launcher", "at_launch",
                "app_installed", new Long(DbManager.getNumOfLauncherApp()));
    }
}
