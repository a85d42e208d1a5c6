package com.ixravel.rocketvpn;

import android.app.Application;
import android.content.Context;

public class RocketVPNApplication extends Application {

    private static RocketVPNApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getAppContext() {
        return sInstance;
    }
}
