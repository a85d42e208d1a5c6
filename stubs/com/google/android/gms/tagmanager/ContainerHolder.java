/*
 * Stand-in for Google Play services Tag Manager ContainerHolder: holds the loaded container. No
 * newer container ever arrives here, so the listener is kept but not called.
 */
package com.google.android.gms.tagmanager;

public class ContainerHolder {

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    private final Container container;
    private ContainerAvailableListener listener;

    ContainerHolder(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.listener = listener;
    }
}
