/*
 * Binds to the OpenVPN background service and drives a VPN connection from the permission request
 * to tunnel start, passing results to weakly held listeners. A caller gets an instance from
 * newBuilder, adds listeners and settings, then calls onStart to bind. When binding completes, the
 * ServiceConnection stores the remote interface, registers the status callback and pushes the icon
 * and name. connect stores the credentials and asks the platform for VPN permission; once
 * onActivityResult reports it granted, connectVPN builds a config and starts the tunnel. Status
 * strings from the remote service are mapped to VPNConnectionState and posted to the main thread,
 * where connectionState is updated and listeners are told.
 */
package com.bradaza.caketube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaza.caketube.pojo.CredentialsResponse;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.ExternalTracker;
import de.blinkt.openvpn.core.IOpenVPNService;
import de.blinkt.openvpn.core.OpenVpnService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AFConnectionService {

  /**
   * Held weakly so this object does not keep an Activity alive; every method that reads it does
   * nothing once the context has been collected.
   */
  private WeakReference<Context> weakContext;
  /**
   * Non-null from onServiceConnected until onServiceDisconnected; onStop does not reset it.
   */
  private IOpenVPNService openVPNAPIService;
  private int iconResId = R.drawable.notification_icon;
  private String vpnName = "Unnamed VPN";
  private Protocol protocol = Protocol.UDP;
  /**
   * Written by connect and read later by connectVPN, after the permission step has finished.
   */
  private CredentialsResponse credentials;

  /**
   * Copy-on-write lists let the notify loops remove collected references while iterating, without
   * a ConcurrentModificationException.
   */
  private List<WeakReference<ServiceConnectionCallbacks>> connectionCallbacksListeners =
      new CopyOnWriteArrayList<>();

  private List<WeakReference<VPNConnectionStateListener>> connectionStateListeners =
      new CopyOnWriteArrayList<>();

  /**
   * Last state passed to onVPNConnectionStateChanged; disconnect reads it to decide whether to
   * call the service at all.
   */
  private VPNConnectionState connectionState = VPNConnectionState.NOT_CONNECTED;

  /**
   * Static, so it is shared by every instance; the status callback calls buildClient on it for the
   * connected and stopped states, so it must be assigned before the first status arrives.
   */
  static AFClientService api;

  public static final String LOCAL_USER_ID = "userId";
  public static final String CREDENTIAL_STORE_NAME = "OIOAuth";

  /**
   * Request code given to startActivityForResult; onActivityResult ignores any other code.
   */
  public final static int VPN_PREPARE_REQUEST = 4658;

  public boolean isServiceConnected() {
    return openVPNAPIService != null;
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      Logger.d("onServiceConnected");
      openVPNAPIService = IOpenVPNService.Stub.asInterface(service);

      try {
        // Any exception from registering, from configuring or from a listener's onConnected is
        // reported to the callbacks as a CODE_GENERAL_ERROR suspension.
        openVPNAPIService.registerStatusCallback(serviceCallback);
        openVPNAPIService.configure(iconResId, vpnName);
        AFConnectionService.this.onServiceConnected();
      } catch (Exception e) {
        Logger.e(e, "Register callback error");
        AFConnectionService.this.onConnectionSuspended(CODE_GENERAL_ERROR);
      }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      Logger.d("onServiceDisconnected");
      try {
        // If unregistering throws, listeners receive CODE_GENERAL_ERROR and then
        // CODE_DISCONNECTED, because the reference is cleared either way.
        openVPNAPIService.unregisterStatusCallback(serviceCallback);
      } catch (RemoteException e) {
        Logger.e(e, "Unregister callback error");
        AFConnectionService.this.onConnectionSuspended(CODE_GENERAL_ERROR);
      }

      openVPNAPIService = null;
      AFConnectionService.this.onConnectionSuspended(CODE_DISCONNECTED);
    }
  };

  public static final String CONNECTED = "CONNECTED";
  public static final String NOPROCESS = "NOPROCESS";
  public static final String EXITING = "EXITING";

  public static final int CODE_DISCONNECTED = 0;
  public static final int CODE_GENERAL_ERROR = 1;

  private IOpenVPNStatusCallback serviceCallback = new IOpenVPNStatusCallback.Stub() {

    @Override public void newStatus(String uuid, String state, String msg, String level)
        throws RemoteException {

      Logger.i("State: " + state + ", message: " + msg + ", level: " + level);

      // Mapping takes two steps, string to code and code to enum. For example, "EXITING" gives 1
      // and then NOT_CONNECTED, while any unlisted string gives -1 and then CONNECTING.
      int intState = -1;

      switch (state) {
        case CONNECTED:
          intState = 2;
          break;
        case NOPROCESS:
          intState = 0;
          break;
        case EXITING:
          intState = 1;
          break;
        default:
          intState = -1;
      }

      final VPNConnectionState vpnState;

      switch (intState) {
        case 2:
          vpnState = VPNConnectionState.CONNECTED;
          api.buildClient();
          break;
        case 1:
        case 0:
          vpnState = VPNConnectionState.NOT_CONNECTED;
          api.buildClient();
          break;
        default:
          vpnState = VPNConnectionState.CONNECTING;
          break;
      }

      // The callback runs on a binder thread, so listener work is posted to the main looper; if
      // the context is gone, connectionState is not updated at all and keeps its old value.
      Context context = weakContext.get();

      if (context != null) {
        new Handler(context.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            AFConnectionService.this.onVPNConnectionStateChanged(vpnState);
          }
        });
      }
    }
  };

  /**
   * Binding is asynchronous, and openVPNAPIService is set only later in onServiceConnected; a
   * connect that reaches connectVPN before then ends in NOT_CONNECTED.
   */
  public void onStart() {
    Context context = weakContext.get();
    if (context != null) {
      context.bindService(new Intent(context, OpenVpnService.class), serviceConnection,
          Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Unregisters the status callback before unbinding; any Throwable, such as unbinding a
   * connection that was never bound, is logged and swallowed.
   */
  public void onStop() {
    Context context = weakContext.get();
    if (context != null) {
      try {
        Logger.d("Unbinding service connection.");
        if (openVPNAPIService != null) {
          openVPNAPIService.unregisterStatusCallback(serviceCallback);
        }
        context.unbindService(serviceConnection);
      } catch (Throwable t) {
        Logger.d("Unbinding error: " + t);
      }
    }
  }

  /**
   * Call this if you want to connect to VPN. Connection states and errors will be delivered to
   * registered {@link VPNConnectionStateListener}.
   *
   * @param credentialsResponse generated VPN credentials
   * @param activity activity that will call {@link Activity#startActivityForResult(Intent,
   * int)} if needed (VPN permission request). Can be {@code null}.
   * @see Builder#addVPNConnectionStateListener(VPNConnectionStateListener)
   */

  public void connect(CredentialsResponse credentialsResponse, Activity activity) {
    // With a collected context the call does nothing: no state change and no listener callback.
    Context context = weakContext.get();
    if (context != null) {
      credentials = credentialsResponse;
      onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);

      Intent intent;

      try {
        // prepare returns null when this app already holds VPN permission, and otherwise an Intent
        // for the system consent dialog.
        intent = VpnService.prepare(context);
      } catch (Exception exception) {
        Logger.e("VpnService is not found, you are probably running custom Android ROM?");
        onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
        return;
      }

      if (intent == null) {
        context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "null"));
        // A null intent means permission is already held, so the flow goes straight into the
        // RESULT_OK branch and on to connectVPN.
        onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
      } else {
        context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "notnull"));
        try {
          // With a null activity no permission dialog can be shown, so the permission counts as
          // refused and the connection ends.
          if (activity != null) {
            activity.startActivityForResult(intent, VPN_PREPARE_REQUEST);
            onVPNPermissionRequested();
          } else {
            onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_CANCELED, null);
          }
        } catch (ActivityNotFoundException exception) {
          Logger.e("Warning, custom SDK image, VPN request activity is not found");
          // A missing consent activity is treated as a grant, so the connection attempt goes on.
          onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
        }
      }
    }
  }

  public void disconnect() {
    // Only NOT_CONNECTED skips the call. A CONNECTING or CONNECTED state with no bound service
    // makes openVPNAPIService null: with no service there is no tunnel, so the state ends in
    // NOT_CONNECTED.
    if (connectionState == VPNConnectionState.NOT_CONNECTED) {
      Logger.i("Already disconnected from VPN");
    } else {
      try {
        // When openVPNAPIService is null this throws a NullPointerException, which lands in the
        // Throwable branch below.
        openVPNAPIService.disconnect();
      } catch (RemoteException e) {
        Logger.e(e, "Remoting exception");
      } catch (Throwable t) {
        onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
      }
    }
  }

  /**
   * This requires credentials stored by connect() and a bound service. Without either, listeners
   * get NOT_CONNECTED, as they do when startVPN fails with a RemoteException.
   */
  private void connectVPN() {
    Context context = weakContext.get();

    if (context != null) {
      if (credentials == null) {
        onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
      } else {
        if (openVPNAPIService == null) {
          onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
        } else {
          try {
            // The protocol comes from the credentials, not from the protocol field set through the
            // Builder.
            String config = VPNConfig.createVPNConfigFromTemplate(context,
                credentials.getProtocol(), credentials.getIp(), credentials.getPort(),
                credentials.getUsername(), credentials.getPassword(),
                credentials.getOpenvpnCert());
            openVPNAPIService.startVPN(config);
          } catch (RemoteException e) {
            Logger.e(e, "Remoting exception");
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
          }
        }
      }
    }
  }

  /**
   * The host Activity must forward its own onActivityResult here for the dialog path; connect also
   * calls it directly for the other paths.
   */
  public void onActivityResult(int request, int result, Intent data) {
    switch (request) {
      case VPN_PREPARE_REQUEST:
        switch (result) {
          case Activity.RESULT_OK:
            // Listeners see the grant, then CONNECTING, and connectVPN may follow at once with
            // NOT_CONNECTED if credentials or the service are missing.
            onVPNPermissionGranted(true);
            Logger.d("onActivityResult with code " + result);
            onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);
            Logger.i("Connection permission granted");
            connectVPN();
            break;
          default:
            onVPNPermissionGranted(false);
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
        }
        break;
    }
  }

  public void onServiceConnected() {
    // References whose targets were collected are removed while the loop runs; the copy-on-write
    // list keeps the iteration valid.
    for (WeakReference<ServiceConnectionCallbacks> weakRef : connectionCallbacksListeners) {
      ServiceConnectionCallbacks callbacks = weakRef.get();
      if (callbacks != null) {
        callbacks.onConnected();
      } else {
        connectionCallbacksListeners.remove(weakRef);
      }
    }
  }

  public void onConnectionSuspended(int cause) {
    // cause is CODE_GENERAL_ERROR or CODE_DISCONNECTED, as passed by the ServiceConnection.
    for (WeakReference<ServiceConnectionCallbacks> weakRef : connectionCallbacksListeners) {
      ServiceConnectionCallbacks callbacks = weakRef.get();
      if (callbacks != null) {
        callbacks.onConnectionSuspended(cause);
      } else {
        connectionCallbacksListeners.remove(weakRef);
      }
    }
  }

  /**
   * Runs on whatever thread calls it: the main thread when posted from the status callback, the
   * caller's thread when called from connect or onActivityResult.
   */
  public void onVPNConnectionStateChanged(VPNConnectionState state) {
    connectionState = state;

    for (WeakReference<VPNConnectionStateListener> weakRef : connectionStateListeners) {
      VPNConnectionStateListener listener = weakRef.get();
      // A finishing Activity is dropped even though it is still reachable, so it never gets this
      // or any later state.
      if (listener instanceof Activity) {
        if (((Activity) listener).isFinishing()) {
          Logger.d("Activity is finishing, omitting notification");
          connectionStateListeners.remove(weakRef);
          continue;
        }
      }
      if (listener != null) {
        listener.onVPNConnectionStateChanged(state);
      } else {
        connectionStateListeners.remove(weakRef);
      }
    }
  }

  /**
   * Only empties the listener lists; unbinding is left to onStop.
   */
  public void onDestroy() {
    connectionStateListeners.clear();
    connectionCallbacksListeners.clear();
  }

  /**
   * Called right after the consent dialog is started, before any result is known.
   */
  public void onVPNPermissionRequested() {
    for (WeakReference<VPNConnectionStateListener> weakRef : connectionStateListeners) {
      VPNConnectionStateListener listener = weakRef.get();
      if (listener != null) {
        listener.onVPNPermissionRequested();
      } else {
        connectionStateListeners.remove(weakRef);
      }
    }
  }

  /**
   * Reaches state listeners only; the service connection callbacks are not told.
   */
  public void onVPNPermissionGranted(boolean granted) {
    for (WeakReference<VPNConnectionStateListener> weakRef : connectionStateListeners) {
      VPNConnectionStateListener listener = weakRef.get();
      if (listener != null) {
        listener.onVPNPermissionGranted(granted);
      } else {
        connectionStateListeners.remove(weakRef);
      }
    }
  }

  public VPNConnectionState getVPNConnectionState() {
    return connectionState;
  }

  /**
   * Without a bound service, or if the remote call throws, the result keeps its defaults: zero
   * bytes, start time set to now, and empty lists.
   */
  public TrafficStats getTrafficStats() {
    long currentTime = System.currentTimeMillis();
    TrafficStats result = new AFConnectionService.TrafficStats();
    result.setStartTime(currentTime);

    if (openVPNAPIService != null) {
      try {
        TrafficStatus trafficStats = openVPNAPIService.getTrafficStats();
        if (trafficStats != null) {
          result.setBytesIn(trafficStats.getTrafficIn());
          result.setBytesOut(trafficStats.getTrafficOut());
          // Replaces the local timestamp with the start time the service reports.
          result.setStartTime(trafficStats.getStartTime());
          result.setAllTrafficIn(trafficStats.getAllTrafficIn());
          result.setAllTrafficOut(trafficStats.getAllTrafficOut());
        }
      } catch (RemoteException e) {
        Logger.e(e, "Remoting exception");
      }
    }
    return result;
  }

  public Protocol getProtocol() {
    return this.protocol;
  }

  public void setProtocol(Protocol protocol) {
    this.protocol = protocol;
  }

  /**
   * An inner class: every setter writes directly to the one enclosing instance made in newBuilder,
   * so build returns that same object and setters called after build still change it.
   */
  public class Builder {

    private AFClientService api;

    private Builder(Context context) {
      // Only a weak reference is kept, so the caller has to keep the context alive for as long as
      // the service is used.
      weakContext = new WeakReference<>(context);
    }

    /**
     * Define callback handler for openvpn service connection/disconnection.
     * Listeners are held by weak references.
     */
    public Builder addConnectionCallbacksListener(ServiceConnectionCallbacks callbacksListener) {
      connectionCallbacksListeners.add(new WeakReference<>(callbacksListener));
      return this;
    }

    /**
     * Define callback handler for VPN connection state (connect/disconnect notifications, errors).
     * Listeners are held by weak references; finishing activities are dropped automatically.
     */
    public Builder addVPNConnectionStateListener(VPNConnectionStateListener stateListener) {
      connectionStateListeners.add(new WeakReference<>(stateListener));
      return this;
    }

    /**
     * Set notification resource id
     */
    public Builder setNotificationIcon(int resId) {
      iconResId = resId;
      return this;
    }

    /**
     * Set VPN name
     */
    public Builder setName(String name) {
      vpnName = name;
      return this;
    }

    /**
     * Set VPN protocol
     */
    public Builder setProtocol(Protocol protocol) {
      AFConnectionService.this.protocol = protocol;
      return this;
    }

    /**
     * Construct AFConnectionService object
     */
    public AFConnectionService build() {
      return AFConnectionService.this;
    }
  }

  /**
   * Each call creates a separate instance, with its own listener lists and its own binding.
   */
  public static Builder newBuilder(Context context) {
    AFConnectionService link = new AFConnectionService();
    return link.new Builder(context);
  }

  /**
   * A plain holder filled by getTrafficStats; the lists are stored as given, not copied.
   */
  public static class TrafficStats {
    private long bytesIn = 0;
    private long bytesOut = 0;
    private long startTime = 0;
    private List<Long> allTrafficIn = new ArrayList<>();
    private List<Long> allTrafficOut = new ArrayList<>();

    public long getBytesIn() {
      return bytesIn;
    }

    public void setBytesIn(long bytesIn) {
      this.bytesIn = bytesIn;
    }

    public long getBytesOut() {
      return bytesOut;
    }

    public void setBytesOut(long bytesOut) {
      this.bytesOut = bytesOut;
    }

    public long getStartTime() {
      return startTime;
    }

    public void setStartTime(long startTime) {
      this.startTime = startTime;
    }

    public List<Long> getAllTrafficIn() {
      return allTrafficIn;
    }

    public void setAllTrafficIn(List<Long> allTrafficIn) {
      this.allTrafficIn = allTrafficIn;
    }

    public List<Long> getAllTrafficOut() {
      return allTrafficOut;
    }

    public void setAllTrafficOut(List<Long> allTrafficOut) {
      this.allTrafficOut = allTrafficOut;
    }
  }

  /**
   * Listen for android openvpn service connection/disconnection
   */
  public interface ServiceConnectionCallbacks {
    void onConnected();

    /**
     * cause is one of CODE_DISCONNECTED or CODE_GENERAL_ERROR.
     */
    void onConnectionSuspended(int cause);
  }

  /**
   * Listen for VPN permission request/grant and VPN connection state changes
   */
  public interface VPNConnectionStateListener {
    void onVPNConnectionStateChanged(VPNConnectionState state);

    void onVPNPermissionRequested();

    void onVPNPermissionGranted(boolean granted);
  }

  /**
   * VPN connection states
   */
  public enum VPNConnectionState {
    /**
     * NOT_CONNECTED is the initial value and the only state in which disconnect skips the service
     * call.
     */
    NOT_CONNECTED, CONNECTING, CONNECTED
  }

}
