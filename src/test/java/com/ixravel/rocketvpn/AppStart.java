package com.ixravel.rocketvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixravel.rocketvpn.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (README): the host's part only. Starts the replacement server, binds the VPN
 * service as Android would, launches the manifest's launcher activity, follows the activities it
 * starts (answering those started for a result), and writes a PNG of each screen to
 * target/screens/. Between screens it presses what a user would: connect, disconnect, the
 * location pickers, the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Numbers the PNGs in the order they are taken.
     */
    private int shot = 0;

    @After
    public void tearDown() {
        // Stops the server, so the next test class can start its own.
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        // The device state, the server and the service binding are all set up before the launcher
        // activity exists.
        AppHost.device();
        AppHost.backend();
        AppHost.vpnService();
        Application app = RuntimeEnvironment.getApplication();

        Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launcher's start is followed with no caller, because it is not a start for a result.
        HomeActivity home = (HomeActivity) follow(launcher, null);
        AppHost.idleUntil(() -> home.findViewById(R.id.activity_home_loadingSpinner).getVisibility() == View.GONE);
        screen(home, "home");

        // The first press opens the quick location list, and the second press below closes it
        // again.
        press(home, R.id.activity_home_llyLocation);
        screen(home, "home-quick-locations");
        press(home, R.id.activity_home_llyLocation);

        press(home, R.id.activity_home_btnConnect);
        // Pressing connect starts an activity for a result, and its result goes back to home.
        follow(home, home);
        screen(home, "home-connected");

        press(home, R.id.activity_home_btnConnect);
        follow(home, home);
        screen(home, "home-disconnected");

        press(home, R.id.customview_bandwidth_txtChangeLocation);
        // Only peeks at the locations screen: it is drawn but its result is never handed back.
        screen(open(shadowOf(home).peekNextStartedActivityForResult().intent), "locations");

        press(home, R.id.activity_home_btnMenu);
        screen(home, "drawer");
    }

    /** Builds and shows the activity an intent names, as the system would. */
    private Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component; the activity class is loaded by that name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Opens the next activity `from` started; when it was started for a result, runs it until it
     * finishes and hands its result to `caller`.
     */
    private Activity follow(Activity from, Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = started.intent;
        Activity next = open(intent);
        screen(next, next.getClass().getSimpleName());
        // A start without a result is recorded with a negative request code.
        if (started.requestCode >= 0) {
            AppHost.idleUntil(next::isFinishing);
            shadowOf(caller).receiveResult(intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
            // Gives the caller a second of looper clock to act on the result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return next;
    }

    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void screen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a bitmap of zero width or height
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // "%02d" turns shot 1 into "01-home.png", so the files sort in order up to 99 shots.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
