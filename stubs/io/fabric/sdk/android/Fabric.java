/*
 * Stand-in for Fabric (io.fabric.sdk.android): starts the kits it is given (here Crashlytics,
 * which reports nothing before it is started).
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start();
        }
    }
}
