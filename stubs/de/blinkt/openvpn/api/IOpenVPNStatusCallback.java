/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. The status callback a client registers with the service;
 * hand-written in place of the AIDL interface (no AIDL tool here), served in process only.
 */
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNStatusCallback extends IInterface {

    /** uuid: the profile; state: e.g. CONNECTED, NOPROCESS; msg: detail; level: the state's level. */
    void newStatus(String uuid, String state, String msg, String level) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNStatusCallback {
        private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The callback behind an in-process binder; null for any other binder. */
        public static IOpenVPNStatusCallback asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOpenVPNStatusCallback ? (IOpenVPNStatusCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
