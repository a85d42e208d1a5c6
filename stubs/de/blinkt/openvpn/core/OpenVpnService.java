/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. The VPN service, a device stand-in: bound
 * with an Intent for this class it serves IOpenVPNService in process. startVPN reads the client
 * config and, when it names a server (a "remote" line), reports CONNECTED to every registered
 * status callback and shows the VPN notification; otherwise it reports NOPROCESS. disconnect
 * reports NOPROCESS. A newly registered callback is told the current status at once. No tunnel
 * is made and no server is contacted.
 */
package de.blinkt.openvpn.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpenVpnService extends VpnService {

    public static final String CONNECTED = "CONNECTED";
    public static final String NOPROCESS = "NOPROCESS";

    private static final String CHANNEL_ID = "openvpn_status";
    private static final int NOTIFICATION_ID = 1;
    private static final int MAX_SAMPLES = 180;

    private final List<IOpenVPNStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int iconResId;
    private String name = "";
    private String uuid = "";
    private String state = NOPROCESS;
    private String message = "";
    private long startTime;
    private final ArrayList<Long> allTrafficIn = new ArrayList<>();
    private final ArrayList<Long> allTrafficOut = new ArrayList<>();

    private final IOpenVPNService.Stub binder = new IOpenVPNService.Stub() {
        @Override
        public void configure(int iconResId, String name) {
            OpenVpnService.this.iconResId = iconResId;
            OpenVpnService.this.name = name;
        }

        @Override
        public void startVPN(String config) {
            // The real service starts an OpenVPN process and opens a tun interface; this stub does
            // neither, it only looks for a remote line in the config and reports CONNECTED when
            // one is found, without contacting any server.
            String remote = readRemote(config);
            uuid = UUID.nameUUIDFromBytes(config.getBytes()).toString();
            if (remote == null) {
                VpnStatus.logInfo("Config names no remote server, not starting");
                setState(NOPROCESS, "no remote in config");
                return;
            }
            VpnStatus.resetByteCount();
            startTime = System.currentTimeMillis();
            synchronized (allTrafficIn) {
                allTrafficIn.clear();
                allTrafficOut.clear();
            }
            VpnStatus.logInfo("Connected to " + remote);
            setState(CONNECTED, remote);
            showNotification(remote);
        }

        @Override
        public void disconnect() {
            VpnStatus.logInfo("Disconnected");
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            setState(NOPROCESS, "");
        }

        @Override
        public TrafficStatus getTrafficStats() {
            if (!CONNECTED.equals(state)) {
                return null;
            }
            // No tunnel carries traffic here, so these counts change only when something calls
            // VpnStatus.updateByteCount.
            long[] counts = VpnStatus.getMlastByteCount();
            TrafficStatus status = new TrafficStatus();
            status.setTrafficIn(counts[0]);
            status.setTrafficOut(counts[1]);
            status.setStartTime(startTime);
            synchronized (allTrafficIn) {
                allTrafficIn.add(counts[0]);
                allTrafficOut.add(counts[1]);
                if (allTrafficIn.size() > MAX_SAMPLES) {
                    allTrafficIn.remove(0);
                    allTrafficOut.remove(0);
                }
                status.setAllTrafficIn(new ArrayList<>(allTrafficIn));
                status.setAllTrafficOut(new ArrayList<>(allTrafficOut));
            }
            return status;
        }

        @Override
        public void registerStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.add(callback);
            report(callback, uuid, state, message);
        }

        @Override
        public void unregisterStatusCallback(IOpenVPNStatusCallback callback) {
            callbacks.remove(callback);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /** The "remote host [port]" of an OpenVPN client config, as "host:port", or null. */
    static String readRemote(String config) {
        if (config == null) {
            return null;
        }
        for (String line : config.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words.length >= 2 && words[0].equals("remote")) {
                return words[1] + ":" + (words.length >= 3 ? words[2] : "1194");
            }
        }
        return null;
    }

    private void setState(String state, String message) {
        this.state = state;
        this.message = message;
        for (IOpenVPNStatusCallback callback : callbacks) {
            report(callback, uuid, state, message);
        }
    }

    /** Status reports arrive later on the main thread, as from the VPN process. */
    private void report(final IOpenVPNStatusCallback callback, final String uuid, final String state,
                        final String message) {
        final String level = CONNECTED.equals(state) ? "LEVEL_CONNECTED" : "LEVEL_NOTCONNECTED";
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.newStatus(uuid, state, message, level);
                } catch (RemoteException e) {
                    callbacks.remove(callback);
                }
            }
        });
    }

    private void showNotification(String remote) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "VPN status",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(iconResId)
                .setContentTitle(name)
                .setContentText(remote)
                .setOngoing(true)
                .build());
    }
}
