/*
 * Stand-in for the OpenVPN for Android library (de.blinkt.openvpn, not served by any registry),
 * written from its callers in com.bradaza.caketube. The process-wide VPN log and byte counters: log lines go to the
 * registered listeners; the counters hold the bytes of the running connection (in, out, and the
 * change since the last update). No tunnel runs here, so only updateByteCount moves them.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public static class LogItem {
        private final String message;

        LogItem(String message) {
            this.message = message;
        }

        public String getString(Context context) {
            return message;
        }
    }

    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static long[] mlastByteCount = {0, 0, 0, 0};

    public static void addNotificationsListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    /** The running connection's byte totals, as its OpenVPN process reports them. */
    public static synchronized void updateByteCount(long in, long out) {
        mlastByteCount = new long[]{in, out, in - mlastByteCount[0], out - mlastByteCount[1]};
    }

    /** A new connection counts from zero. */
    static synchronized void resetByteCount() {
        mlastByteCount = new long[]{0, 0, 0, 0};
    }

    /** {in, out, diffIn, diffOut} in bytes. */
    public static synchronized long[] getMlastByteCount() {
        return mlastByteCount.clone();
    }
}
