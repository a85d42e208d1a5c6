/*
 * Runs the VPN disconnect screen and finishes with RESULT_OK once the tunnel is down. The
 * AFConnectionService built in onCreate follows this activity's start and stop and reports back
 * through the two listener interfaces. Once the service connects, a "disconnecting" status and the
 * idle animation appear. A CONNECTED state asks the service to disconnect. A NOT_CONNECTED state
 * goes straight to showDisconnected for premium users; for other users it first runs a timed wait
 * that may show an interstitial ad. The ad listener, the background wait and the UI thread share
 * adLoaded, adReadyToShow, adPending and interstitialAd.
 */
package com.ixravel.rocketvpn.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.ixravel.rocketvpn.utils.Animation;
import com.ixravel.rocketvpn.utils.GTMUtils;
import com.bradaza.caketube.AFConnectionService;

public class DisconnectionActivity extends AppCompatActivity implements AFConnectionService.ServiceConnectionCallbacks, AFConnectionService.VPNConnectionStateListener {

    TextView statusText;
    private FrameLayout heroIdleLayout;
    private ImageView idleAnimationImage;
    ImageView disconnectedAnimationImage;
    PublisherInterstitialAd interstitialAd;
    Animation idleAnimation;
    private Animation disconnectedAnimation;

    private AFConnectionService connectionService;

    /**
     * Set by the ad listener and read by the background wait loop, so it is volatile so the loop
     * sees the change.
     */
    volatile boolean adLoaded = false;
    /**
     * Set in the background loop only when the ad loaded in time; onPostExecute reads it to choose
     * between showing the ad and going straight to the disconnected view.
     */
    boolean adReadyToShow = false;

    /**
     * Guards the non-premium NOT_CONNECTED path so a repeated state report cannot start a second
     * ad load and wait while one is running; the ad's closed and left-application callbacks clear
     * it.
     */
    boolean adPending = false;

    private AFConnectionService.VPNConnectionState connectionState = AFConnectionService.VPNConnectionState.NOT_CONNECTED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnection);
        // The service must be built here, before onStart, because onStart and onStop forward to
        // it.
        connectionService = AFConnectionService.newBuilder(this).addConnectionCallbacksListener(this).addVPNConnectionStateListener(this).setName(getString(R.string.app_name)).build();

        AnalyticsUtils.sendScreen("Disconnection");

        statusText = (TextView) findViewById(R.id.activity_disconnection_txtStatus);
        statusText.setVisibility(View.GONE);

        heroIdleLayout = (FrameLayout) findViewById(R.id.activity_disconnection_flyHeroIdle);
        idleAnimationImage = (ImageView) findViewById(R.id.activity_disconnection_imgAnimationIdle);
        disconnectedAnimationImage = (ImageView) findViewById(R.id.activity_disconnection_imgAnimationDisconnected);
        idleAnimation = new Animation(this, idleAnimationImage, true, Animation.ANIM_DISCONNECT_IDLE);
        disconnectedAnimation = new Animation(this, disconnectedAnimationImage, false, Animation.ANIM_DISCONNECTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectionService.onStart();
    }

    @Override
    protected void onStop() {
        connectionService.onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        idleAnimation.stopAnimation();
        disconnectedAnimation.stopAnimation();
        super.onDestroy();
    }

    /**
     * Left empty so Back is ignored and the user cannot leave before the disconnect sequence
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConnected() {
        Log.d("DisconnectionActivity", "AFConnection service is connected");
        // The callback thread is not known, so the view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(R.string.disconnecting_);
                // Starts the status text fully transparent so it fades in over 200 ms.
                statusText.setAlpha(0);
                statusText.setVisibility(View.VISIBLE);
                statusText.animate().setDuration(200).alpha(1);

                disconnectedAnimationImage.setVisibility(View.GONE);
                idleAnimation.startAnimation();
            }
        });

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("DisconnectionActivity", "AFConnection service is disconnected" + cause);
    }

    @Override
    public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState state) {
        Log.d("DisconnectionActivity", "AFConnection state is changed: " + state.name());
        // Kept for reference; the switch below acts on the state passed in.
        connectionState = state;
        switch (state) {
            case NOT_CONNECTED:
                // Premium users skip the ad path. showDisconnected only posts to a view, so it can
                // be called from the callback thread.
                if (UserManager.getInstance().getLoggedUser().isPremium()) {
                    showDisconnected();
                } else if (!adPending){
                    adPending = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Remote config flag; when false no ad is requested, and the wait
                            // below ends as soon as 1.5 s have passed.
                            final boolean remoteShowInterstitial = GTMUtils.getContainer().getBoolean("interstitial_on_disconnect");
                            // Interstitial Ad on requirement
                            if (remoteShowInterstitial) {
                                // Used to report how long the ad took to load.
                                final long adRequestedAtMs = System.currentTimeMillis();
                                interstitialAd = new PublisherInterstitialAd(DisconnectionActivity.this);
                                interstitialAd.setAdUnitId(getString(R.string.dfp_interstitial_disconnect_ad_unit_id));
                                interstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        adLoaded = true;
                                        AnalyticsUtils.sendTiming("loading", System.currentTimeMillis() - adRequestedAtMs, "ad", "disconnect_ad");
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                    }

                                    // If the user leaves the app through the ad, the activity
                                    // finishes at once with RESULT_OK and skips the disconnected
                                    // animation.
                                    @Override
                                    public void onAdLeftApplication() {
                                        super.onAdLeftApplication();
                                        adPending = false;
                                        setResult(AppCompatActivity.RESULT_OK);
                                        finish();
                                        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
                                    }

                                    // After the ad is dismissed, the normal disconnected sequence
                                    // plays and then finishes the activity.
                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        adPending = false;
                                        showDisconnected();
                                    }
                                });
                                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                            }

                            final long waitStartedAtMs = System.currentTimeMillis();
                            // Polls every 100 ms off the UI thread. Nothing ends the wait before
                            // 1.5 s. From 1.5 s on it returns at once if ads are off, or as soon
                            // as the ad has loaded. At 4 s it gives up. For example, an ad that
                            // loads at 2.2 s is shown at about 2.3 s, and one that has not loaded
                            // by 4 s is never shown.
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {

                                    while (true) {
                                        // Stop waiting once 4000 ms have passed since
                                        // waitStartedAtMs.
                                        if (System.currentTimeMillis() - 4000 < waitStartedAtMs) {
                                            // be default just wait
                                        } else {
                                            break;
                                        }

                                        // The minimum wait of 1500 ms has passed, so a ready
                                        // result can end the loop early.
                                        if (System.currentTimeMillis() - 1500 >= waitStartedAtMs) {
                                            if (!remoteShowInterstitial) {
                                                return null;
                                            } else if (adLoaded) {
                                                // The ad object is assigned on the UI thread before
                                                // this task starts, so it is only null when ads are
                                                // off.
                                                if (interstitialAd != null) {
                                                    adReadyToShow = true;
                                                }
                                                return null;
                                            }
                                        }

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            Log.d("DisconnectionActivity", "Thead.sleep() exception: " + e.getMessage());
                                        }
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // Runs on the UI thread, so interstitialAd.show() is called on
                                    // the right thread.
                                    if (!adReadyToShow) {
                                        showDisconnected();
                                    } else {
                                        interstitialAd.show();
                                    }
                                }
                            }.execute();
                        }
                    });
                }
                break;
            case CONNECTED:
                // Asks the service to drop the tunnel; the screen continues when a NOT_CONNECTED
                // state is reported.
                connectionService.disconnect();
                break;

        }
    }

    @Override
    public void onVPNPermissionRequested() {
        Log.d("DisconnectionActivity", "Requested permission for Android");
    }

    @Override
    public void onVPNPermissionGranted(boolean isGranted) {
        Log.d("DisconnectionActivity", "Request result of vpn permission");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Plays the end of the sequence through chained view posts. After 600 ms the status becomes
     * "Disconnected!" and fades in. 300 ms later the idle hero is hidden and the disconnected
     * animation starts. 1300 ms after that the activity finishes with RESULT_OK. That is about 2.2
     * s from the call to finish.
     */
    void showDisconnected() {
        statusText.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setAlpha(1);
                statusText.setVisibility(View.VISIBLE);
                statusText.animate().setDuration(200).alpha(0);
                statusText.setText(getString(R.string.disconnected) + "!");

                // Resets the text to transparent and fades it in over 200 ms with the new wording.
                statusText.setAlpha(0);
                statusText.setVisibility(View.VISIBLE);
                statusText.animate().setDuration(200).alpha(1);

                disconnectedAnimationImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the idle hero and stops its looping animation before starting the
                        // disconnected one, so the two never play together.
                        heroIdleLayout.setVisibility(View.GONE);
                        disconnectedAnimationImage.setVisibility(View.VISIBLE);
                        idleAnimation.stopAnimation();
                        disconnectedAnimation.startAnimation();
                        disconnectedAnimationImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Waits 1300 ms so the disconnected animation can play before the
                                // result is returned.
                                setResult(AppCompatActivity.RESULT_OK);
                                finish();
                                overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
                            }
                        }, 1300);
                    }
                }, 300);
            }
        }, 600);
    }
}
