/*
 * Reacts to instance-ID token refreshes by asking GcmManager to refresh the push token.
 */
package com.ixravel.rocketvpn.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.ixravel.rocketvpn.managers.GcmManager;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Log.d("GcmInstanceIDListenerS", "GCM onTokenRefresh");
        GcmManager.refreshToken();
    }

}
