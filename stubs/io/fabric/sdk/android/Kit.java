/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android): an SDK that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {

    protected abstract void start();
}
