/*
 * Robolectric tests of home's launcher card, which holds apps that open only after the VPN
 * connects in each app's stored country. install() registers fake apps with Robolectric's package
 * manager, and launcher rows are stored through DbManager. Each test starts home and waits until
 * UserManager reports the preset apps done, then drives slot taps, long presses, the app and
 * location pickers, and shortcut intents. Every picker is built by hand from the intent the
 * previous screen started, and its result is delivered back with receiveResult. The tests check
 * stored rows, the labels shown in the slots, and the launch intent home starts.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.managers.VPNManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * The launcher card on home: add an app through its two pickers, open it through its country,
 * its long-press sheet, a home-screen shortcut, the preset apps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLauncherTest {

    /**
     * Test-only package names that exist only once install() registers them.
     */
    private static final String MAPS = "org.example.maps";
    private static final String NOTES = "org.example.notes";

    @Before
    public void setUp() throws Exception {
        AppHost.device();
        AppHost.backend();
        AppHost.vpnService();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Installs a launchable app that asks for the network, as the device's package manager knows it. */
    private static void install(String packageName, String label) {
        // The app is registered with a label, one activity named package + ".Main", the INTERNET
        // permission and an icon, so the app picker can list it and show its label.
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = application;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        info.activities = new ActivityInfo[]{activity};
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = activity;
        // This resolve entry lets queries for all launcher activities find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        // What getLaunchIntentForPackage asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo);
    }

    /**
     * A plain home intent, with no shortcut extras.
     */
    private static HomeActivity startHome() {
        return startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** Home started with the intent, idle (its preset task done). */
    private static HomeActivity startHome(Intent intent) {
        HomeActivity home = AppHost.startHome(intent);
        // Home fills its slots in the background. The test waits for the preset flag, then idles
        // 100 ms so the slots rebind before they are read.
        AppHost.idleUntil(UserManager::getAreAppPreset);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    private static RecyclerView slots(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.customview_launcher);
    }

    private static String slotName(HomeActivity home, int slot) {
        return ((TextView) slots(home).getChildAt(slot).findViewById(R.id.app_title)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // The search goes depth first through the view tree and returns true at the first TextView
        // whose text matches exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays out the list once it shows, then clicks the row that shows the text. */
    private static void clickRow(RecyclerView list, String text) {
        AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Every row that shows the text is clicked, not only the first one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
            }
        }
    }

    /** The location picker started with the intent, where the country is clicked. */
    private static LauncherLocationActivity pickCountry(Intent intent, String country) {
        LauncherLocationActivity locations = Robolectric.buildActivity(LauncherLocationActivity.class, intent).setup().get();
        clickRow((RecyclerView) locations.findViewById(R.id.recycler_locations), VPNManager.getCountryName(country));
        return locations;
    }

    /** Empty slot → app picker → location picker → back on home; returns the location screen. */
    private static LauncherLocationActivity addApp(HomeActivity home, int slot, String label, String country) {
        // Tapping a slot starts the app picker with EXTRA_POSITION equal to the slot. The app
        // picker then starts the location picker with request code 100.
        slots(home).getChildAt(slot).performClick();
        ShadowActivity.IntentForResult toApps = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LauncherAppActivity.class.getName(), toApps.intent.getComponent().getClassName());
        assertEquals(slot, toApps.intent.getIntExtra(LauncherAppActivity.EXTRA_POSITION, -1));
        LauncherAppActivity apps = Robolectric.buildActivity(LauncherAppActivity.class, toApps.intent).setup().get();
        clickRow((RecyclerView) apps.findViewById(R.id.recycler_apps), label);
        ShadowActivity.IntentForResult toLocations = shadowOf(apps).getNextStartedActivityForResult();
        assertEquals(100, toLocations.requestCode);
        LauncherLocationActivity locations = pickCountry(toLocations.intent, country);
        // A location screen that is still open means the choice was refused, for example as a
        // duplicate. The caller then checks its message, and no result is passed back.
        if (locations.isFinishing()) {
            shadowOf(apps).receiveResult(toLocations.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
            assertTrue(apps.isFinishing());
            // When the pick succeeds, the results go back up the chain: from the location picker
            // to the app picker, then from the app picker to home.
            shadowOf(home).receiveResult(toApps.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return locations;
    }

    /** Connects through the ConnectionActivity home started; returns what home started next. */
    private static Intent connectAndNext(HomeActivity home) {
        ShadowActivity.IntentForResult toConnection = shadowOf(home).getNextStartedActivityForResult();
        // Anything else home started is discarded here, so the value returned is only what home
        // starts after the connection.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(ConnectionActivity.class.getName(), toConnection.intent.getComponent().getClassName());
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class, toConnection.intent).setup().get();
        AppHost.idleUntil(connection::isFinishing);
        AppHost.idleUntil(() -> HomeActivity.sIsVPNEnabled);
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertLaunches(Intent started, String packageName) {
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(packageName, started.getComponent().getPackageName());
    }

    @Test
    public void addAnAppToAnEmptySlotOnceForACountry() {
        install(MAPS, "Maps");
        HomeActivity home = startHome();
        assertEquals(home.getString(R.string.empty_launcher), slotName(home, 1));

        addApp(home, 1, "Maps", "de");
        assertEquals("Maps", slotName(home, 1));
        // Once a country is chosen, the slot shows a flag. The stored row records the slot index
        // as its position.
        assertEquals(View.VISIBLE, slots(home).getChildAt(1).findViewById(R.id.app_flag).getVisibility());
        List<LauncherApp> stored = DbManager.getFavoriteLauncherApp();
        assertEquals(1, stored.size());
        assertEquals("de", stored.get(0).getCountryCode());
        assertEquals(1, stored.get(0).getPosition());

        // The same app with the same country in another slot is refused. The location screen shows
        // the already-in-db message and the count stays at 1.
        LauncherLocationActivity again = addApp(home, 2, "Maps", "de");
        assertTrue(shows(again.getWindow().getDecorView(), again.getString(R.string.app_server_already_in_db)));
        assertEquals(1, DbManager.getNumOfLauncherApp());
    }

    @Test
    public void tapConnectsToTheAppsCountryThenOpensItAndOpensAtOnceOnceThere() {
        install(MAPS, "Maps");
        // Maps is stored in slot 0 with "fr".
        DbManager.insertLauncherApp(MAPS, "fr", 0, true);
        HomeActivity home = startHome();

        // While disconnected, a tap sets the app's country as the current server and starts the
        // connection. Maps launches only after that connection is made.
        slots(home).getChildAt(0).performClick();
        assertEquals("fr", VPNManager.getCurrentServer().getCountry());
        assertLaunches(connectAndNext(home), MAPS);

        // Once connected in the app's country, a tap launches the app at once.
        slots(home).getChildAt(0).performClick();
        assertLaunches(shadowOf(home).getNextStartedActivity(), MAPS);
    }

    /** Long press on the slot, then the sheet's action. */
    private static void sheetAction(HomeActivity home, int slot, int action) {
        // Idling lets the slots bind before the long press. The sheet must be showing before its
        // action is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        slots(home).getChildAt(slot).performLongClick();
        assertTrue(home.bottomSheetLayout.isSheetShowing());
        home.bottomSheetLayout.findViewById(action).performClick();
    }

    @Test
    public void sheetConnectsMakesAShortcutChangesTheLocationAndDeletes() {
        install(MAPS, "Maps");
        DbManager.insertLauncherApp(MAPS, "fr", 0, true);
        HomeActivity home = startHome();
        // A long press on an empty slot opens no sheet.
        slots(home).getChildAt(1).performLongClick();
        assertFalse("no sheet for an empty slot", home.bottomSheetLayout.isSheetShowing());

        sheetAction(home, 0, R.id.bs_action_create_shortcut);
        // The first broadcast is the shortcut install request. Its shortcut intent carries the
        // package and the country, and the screen shows the label followed by the created message.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MAPS, shortcut.getStringExtra(UserManager.SHORTCUT_PACKAGE_NAME));
        assertEquals("fr", shortcut.getStringExtra(UserManager.SHORTCUT_COUNTRY_CODE));
        assertTrue(shows(home.getWindow().getDecorView(), "Maps " + home.getString(R.string.shortcut_created_message)));

        // Change location opens the launcher location picker for a result. Picking "gb" updates
        // the stored row after the result is delivered.
        sheetAction(home, 0, R.id.bs_action_change_location);
        ShadowActivity.IntentForResult toLocations = shadowOf(home).getNextStartedActivityForResult();
        LauncherLocationActivity locations = pickCountry(toLocations.intent, "gb");
        shadowOf(home).receiveResult(toLocations.intent, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        assertEquals("gb", DbManager.getFavoriteLauncherApp().get(0).getCountryCode());

        sheetAction(home, 0, R.id.bs_action_connect);
        assertEquals("gb", VPNManager.getCurrentServer().getCountry());
        assertLaunches(connectAndNext(home), MAPS);

        sheetAction(home, 0, R.id.bs_action_delete);
        // Delete asks for confirmation. After the positive button, the row is removed from the
        // database and the slot shows as empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, DbManager.getNumOfLauncherApp());
        assertEquals(home.getString(R.string.empty_launcher), slotName(home, 0));
    }

    @Test
    public void shortcutDialogConnectsThenOpensTheAppAndOpensAtOnceOnceThere() {
        install(MAPS, "Maps");
        // A shortcut intent carries the name, package and country. Home answers it with a dialog
        // that names the app and the country.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Maps")
                .putExtra(UserManager.SHORTCUT_PACKAGE_NAME, MAPS)
                .putExtra(UserManager.SHORTCUT_COUNTRY_CODE, "jp");
        HomeActivity home = startHome(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), home.getString(R.string.launcher_shortcut_message, "Maps", VPNManager.getCountryName("jp"))));

        dialog.findViewById(R.id.dialog_launcher_shortcut_btnConnect).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("jp", VPNManager.getCurrentServer().getCountry());
        assertLaunches(connectAndNext(home), MAPS);

        // The same shortcut arrives again while the VPN is already on in "jp", so Connect launches
        // the app without a new connection.
        home.onNewIntent(intent);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_launcher_shortcut_btnConnect).performClick();
        assertLaunches(shadowOf(home).getNextStartedActivity(), MAPS);

        // The app is gone since: nothing opens, and home stays.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAPS), MAPS);
        home.onNewIntent(intent);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_launcher_shortcut_btnConnect).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void presetFillsSlotsWithTheFirstThreeKnownAppsInstalled() {
        install(MAPS, "Maps");
        install("com.spotify.music", "Spotify");
        install("com.whatsapp", "WhatsApp");
        install("com.netflix.mediaclient", "Netflix");
        install("com.google.android.youtube", "YouTube");
        HomeActivity home = startHome();

        // Slots fill in a fixed order of known apps, not in install order: Spotify, installed
        // before them, gets no slot, and neither does Maps. Preset rows store "N/A" as their
        // country.
        assertEquals("Netflix", slotName(home, 0));
        assertEquals("WhatsApp", slotName(home, 1));
        assertEquals("YouTube", slotName(home, 2));
        assertEquals(home.getString(R.string.empty_launcher), slotName(home, 3));
        assertEquals(3, DbManager.getNumOfLauncherApp());
        assertEquals("N/A", DbManager.getFavoriteLauncherApp().get(0).getCountryCode());
    }

    @Test
    public void anAppWhoseCountryIsNoLongerServedMovesToUsAndTheOthersKeepTheirs() {
        install(MAPS, "Maps");
        install(NOTES, "Notes");
        HomeActivity home = startHome();
        // These rows are stored after home has started, and refreshStarredApps reads them in
        // again. "zz" is not among the served countries, so that app moves to "us".
        DbManager.insertLauncherApp(MAPS, "zz", 0, true);
        // "sg" is the last country the VPN lists.
        DbManager.insertLauncherApp(NOTES, "sg", 1, true);
        home.launcherCard.refreshStarredApps();

        List<LauncherApp> stored = DbManager.getFavoriteLauncherApp();
        assertEquals("us", stored.get(0).getCountryCode());
        assertEquals("sg", stored.get(1).getCountryCode());
    }

    @Test
    public void anAppNoLongerInstalledLeavesItsSlot() {
        // The stored app was never installed, so at start-up its slot shows as empty and its row
        // is deleted.
        DbManager.insertLauncherApp(MAPS, "fr", 0, true);
        HomeActivity home = startHome();

        assertEquals(home.getString(R.string.empty_launcher), slotName(home, 0));
        assertEquals(0, DbManager.getNumOfLauncherApp());
    }
}
