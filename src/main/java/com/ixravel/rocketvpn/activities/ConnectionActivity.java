/*
 * Connects the VPN on a screen that plays animations while it works. It builds a connection
 * service tied to its own start and stop, waits for the first connection state, then asks the
 * shared VPN client for credentials to the current server and passes them to the service. Later
 * states decide the answer. When connected, the connected animation plays for a second before the
 * screen finishes; when not connected, the screen finishes at once.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.utils.Animation;

/**
 * Connects the VPN to the current server: credentials for it from the VPN client, then the
 * connection (asking the VPN permission when needed). Answers RESULT_CONNECTED or
 * RESULT_NOT_CONNECTED; the twin of DisconnectionActivity.
 */
public class ConnectionActivity extends AppCompatActivity implements AFConnectionService.ServiceConnectionCallbacks, AFConnectionService.VPNConnectionStateListener {

    /**
     * These values differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller must compare
     * against these constants.
     */
    public static final int RESULT_CONNECTED = 200;
    public static final int RESULT_NOT_CONNECTED = 404;

    TextView statusText;
    private FrameLayout heroIdleLayout;
    private ImageView connectedAnimationImage;
    private Animation idleAnimation;
    private Animation connectedAnimation;
    private AFConnectionService connectionService;

    /**
     * Set once the credentials are asked for: the first status comes when the service is bound and
     * tells how things stand; the ones after it answer the connection.
     */
    private boolean connectRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        // This activity is registered as both the connection callback and the state listener
        // before build, so onConnected and state changes reach this class.
        connectionService = AFConnectionService.newBuilder(this).addConnectionCallbacksListener(this).addVPNConnectionStateListener(this).setName(getString(R.string.app_name)).build();

        AnalyticsUtils.sendScreen("Connection");

        statusText = (TextView) findViewById(R.id.activity_connection_txtStatus);
        heroIdleLayout = (FrameLayout) findViewById(R.id.activity_connection_flyHeroIdle);
        connectedAnimationImage = (ImageView) findViewById(R.id.activity_connection_imgAnimationConnected);
        idleAnimation = new Animation(this, (ImageView) findViewById(R.id.activity_connection_imgAnimationIdle), true, Animation.ANIM_CONNECT_IDLE);
        connectedAnimation = new Animation(this, connectedAnimationImage, false, Animation.ANIM_CONNECTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service lifecycle follows the activity's: it is started here and stopped in onStop,
        // before the activity's own onStop.
        connectionService.onStart();
    }

    @Override
    protected void onStop() {
        connectionService.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both animations are stopped so that neither keeps running after the screen is gone.
        idleAnimation.stopAnimation();
        connectedAnimation.stopAnimation();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this one are also passed on to the connection
        // service.
        connectionService.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is swallowed, as on the disconnection screen: the screen closes with its answer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConnected() {
        // Runs when the service is bound. It shows the connecting text and starts the idle
        // animation; the connection itself starts only with the first state change.
        statusText.setText(R.string.connecting_);
        statusText.setVisibility(View.VISIBLE);
        idleAnimation.startAnimation();
    }

    private void requestCredentials() {
        connectRequested = true;
        UserManager.getInstance();
        // The country is set on the shared client before getCredentials, so the request is made
        // with the current server's country.
        UserManager.getAFClientService().setCountry(VPNManager.getCurrentServer());
        UserManager.getAFClientService().getCredentials(new ResponseCallback<CredentialsResponse>() {
            @Override
            public void success(CredentialsResponse credentials) {
                // The credentials go straight to connect; later progress arrives through
                // onVPNConnectionStateChanged.
                connectionService.connect(credentials, ConnectionActivity.this);
            }

            @Override
            public void failure(ApiException e) {
                Log.d("ConnectionActivity", "no credentials: " + e.getMessage());
                // A credentials failure ends the screen as not connected, with no retry.
                finishWithResult(RESULT_NOT_CONNECTED);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("ConnectionActivity", "AFConnection service is disconnected" + cause);
    }

    @Override
    public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState state) {
        // Example: a first state of NOT_CONNECTED starts the credentials request and is otherwise
        // ignored, while a first state of CONNECTED skips the request and shows connected at once.
        // After the request, CONNECTED and NOT_CONNECTED end the screen and every other state is
        // ignored.
        if (!connectRequested && state != AFConnectionService.VPNConnectionState.CONNECTED) {
            requestCredentials();
            return;
        }
        switch (state) {
            case CONNECTED:
                showConnected();
                break;
            case NOT_CONNECTED:
                finishWithResult(RESULT_NOT_CONNECTED);
                break;
        }
    }

    @Override
    public void onVPNPermissionRequested() {
        Log.d("ConnectionActivity", "Requested permission for Android");
    }

    @Override
    public void onVPNPermissionGranted(boolean isGranted) {
        Log.d("ConnectionActivity", "Request result of vpn permission: " + isGranted);
    }

    void showConnected() {
        statusText.setText(R.string.connected);
        heroIdleLayout.setVisibility(View.GONE);
        connectedAnimationImage.setVisibility(View.VISIBLE);
        idleAnimation.stopAnimation();
        connectedAnimation.startAnimation();
        // The one-second delay lets the connected animation run before the screen closes.
        connectedAnimationImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithResult(RESULT_CONNECTED);
            }
        }, 1000);
    }

    void finishWithResult(int resultCode) {
        // Only the first call sets the result. Once finish has run, later calls do nothing, for
        // example a state change that arrives after a failure.
        if (!isFinishing()) {
            setResult(resultCode);
            finish();
            // The fade transition replaces the default closing animation.
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }
}
