/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. The service's binder interface; hand-written in place of the AIDL
 * interface (no AIDL tool here), served in process only.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;

public interface IOpenVPNService extends IInterface {

    /** The notification icon and VPN name the service shows. */
    void configure(int iconResId, String name) throws RemoteException;

    /** Starts a connection with this OpenVPN client config text. */
    void startVPN(String config) throws RemoteException;

    void disconnect() throws RemoteException;

    /** Traffic of the running connection, or null when none runs. */
    TrafficStatus getTrafficStats() throws RemoteException;

    void registerStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNService {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IOpenVPNService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind an in-process binder; null for any other binder. */
        public static IOpenVPNService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNService ? (IOpenVPNService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
