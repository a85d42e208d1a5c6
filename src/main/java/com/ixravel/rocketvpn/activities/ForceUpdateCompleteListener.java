/*
 * Runs when a Remote Config fetch finishes. On success it activates the fetched values, and if the
 * force-update flag is set it shows the update dialog, disconnects, and finishes the activity.
 */
package com.ixravel.rocketvpn.activities;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class ForceUpdateCompleteListener implements OnCompleteListener<Void> {
    final HomeActivity homeActivity;
    final FirebaseRemoteConfig remoteConfig;

    ForceUpdateCompleteListener(HomeActivity activity, FirebaseRemoteConfig config) {
        homeActivity = activity;
        remoteConfig = config;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // A failed fetch leaves the app running with nothing changed.
        if (task.isSuccessful()) {
            // Activation has to come before getBoolean; otherwise the flag would be read from the
            // previously active values.
            remoteConfig.activateFetched();
            if (remoteConfig.getBoolean("Launch_ForceUpdate_IsActive")) {
                HomeActivity.showForceUpdateDialog(homeActivity);
                HomeActivity.disconnectForUpdate(homeActivity);
                homeActivity.finish();
            }
        }
    }
}
