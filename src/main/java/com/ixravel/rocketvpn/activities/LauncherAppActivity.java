/*
 * Lets the user pick an installed app and a server country for it, then stores the pair at a slot
 * position. onCreate shows an empty grid, loads every launchable app that requests the INTERNET
 * permission on a background thread, and swaps in a filled adapter. A tap records selectedApp and
 * opens LauncherLocationActivity with request code 100. When that screen returns RESULT_OK with a
 * country, onActivityResult saves the app, country and position through DbManager and finishes
 * with RESULT_OK. Back and Up finish with RESULT_CANCELED.
 */
package com.ixravel.rocketvpn.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.AppsAdapter;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.entities.LauncherApp.App;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LauncherAppActivity extends AppCompatActivity implements AppsAdapter.SelectAppListener {

    /**
     * Slot index supplied by the caller; the default of -1 stops onActivityResult from saving
     * anything.
     */
    public static final String EXTRA_POSITION = "result_position";
    /**
     * LauncherLocationActivity writes the chosen country under this same key.
     */
    public static final String EXTRA_COUNTRY_CODE = "result_country_code";

    RecyclerView recyclerView;
    /**
     * Stays null until the background load finishes; the placeholder adapter set in onCreate has
     * no items, so onAppClick cannot run before this is assigned.
     */
    AppsAdapter adapter;
    ProgressBar progressBar;

    /**
     * Set by onAppClick and handed back to the adapter through getSelected.
     */
    private App selectedApp;
    private int position = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Launcher App");
        setContentView(R.layout.activity_launcher_apps);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        position = intent.getIntExtra(EXTRA_POSITION, -1);

        // Views
        progressBar = (ProgressBar) findViewById(R.id.launcher_progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_apps);
        recyclerView.setHasFixedSize(true);

        // Layout Manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // An empty placeholder gives the RecyclerView an adapter while the apps load.
        recyclerView.setAdapter(new AppsAdapter(this, this, new ArrayList<App>(0), AppsAdapter.AdapterType.ALL));

        // Asynctask
        new AsyncTask<Void, Void, List<App>>() {
            @Override
            protected List<LauncherApp.App> doInBackground(Void... voids) {
                // Package queries run here, off the main thread.
                return loadApps();
            }

            @Override
            protected void onPostExecute(List<App> apps) {
                // onPostExecute runs on the main thread, so the views can be changed here.
                adapter = new AppsAdapter(LauncherAppActivity.this, LauncherAppActivity.this, apps, AppsAdapter.AdapterType.ALL);
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            private List<LauncherApp.App> loadApps() {

                List<LauncherApp.App> tempApps = new ArrayList<>();

                final PackageManager packageManager = getPackageManager();
                // ACTION_MAIN with CATEGORY_LAUNCHER matches activities that have a launcher icon.
                Intent temIntent = new Intent(Intent.ACTION_MAIN, null);
                temIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infos = packageManager.queryIntentActivities(temIntent, 0);

                // Avoid duplicates with a HashSet
                HashSet<String> packageNames = new HashSet<>(0);
                // A package with several launcher activities is reduced to one entry, e.g. two
                // ResolveInfo for one package become one name. HashSet iteration order is
                // unspecified, so the grid order is too.
                for (ResolveInfo info : infos) {
                    packageNames.add(info.activityInfo.packageName);
                }

                // Loop all package names and check if they have internet access
                for (String packageName : packageNames) {
                    // Don't add our own app
                    if (!packageName.equals(getPackageName()) && !"com.google.android.launcher".equals(packageName)) {

                        // NameNotFoundException, e.g. for an app removed after the query, only
                        // skips that package.
                        try {
                            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                            Drawable icon = packageManager.getApplicationIcon(packageName);
                            CharSequence name = packageManager.getApplicationLabel(applicationInfo);

                            String[] permis = packageInfo.requestedPermissions;
                            // requestedPermissions is null for an app that requests no
                            // permissions.
                            if (permis != null) {
                                for (String permission : permis) {
                                    if (Manifest.permission.INTERNET.equals(permission)) {
                                        tempApps.add(new LauncherApp.App(packageName, name, icon));
                                        // The break keeps each app from being added more than
                                        // once.
                                        break;
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }
                return tempApps;

            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Both the system back button and the Up arrow end here, returning RESULT_CANCELED.
        finishWithResult(Activity.RESULT_CANCELED);
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 100 matches onAppClick; a cancelled location pick leaves the user on this list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String countryCode = data.getStringExtra(EXTRA_COUNTRY_CODE);
            // Saving needs a valid slot, a non-empty country and a tapped app; the screen still
            // finishes with RESULT_OK below either way.
            if (position != -1 && countryCode != null && !countryCode.isEmpty() && selectedApp != null) {

                selectedApp.setCountryCode(countryCode);
                DbManager.insertLauncherApp(selectedApp.getPackageName(), selectedApp.getCountryCode(), position, true);

                // Send an Event
                AnalyticsUtils.sendEvent("rocket_launcher", "added", selectedApp.getPackageName() + "_" + selectedApp.getCountryCode());
                // The count is read after the insert, so it includes the app just added.
                AnalyticsUtils.sendEvent("rocket_launcher", "at_launch", "app_installed", new Long(DbManager.getNumOfLauncherApp()));
            }
            finishWithResult(Activity.RESULT_OK);
        }

        // The super call runs for every request code, after any local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public App getSelected() {
        return selectedApp;
    }

    @Override
    public void onAppClick(AppsAdapter adapter, App app, int position, View view) {
        selectedApp = app;
        // Uses the field adapter rather than the parameter to highlight the tapped position.
        this.adapter.notifySelection(position);
        Intent intent = new Intent(this, LauncherLocationActivity.class);
        intent.putExtra(LauncherLocationActivity.EXTRA_PACKAGE_NAME, selectedApp.getPackageName());
        // Code 100 is checked in onActivityResult.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.slide_in_from_right_activity, R.anim.slide_out_from_left_activity);
    }

    /**
     * Long presses are ignored on this screen.
     */
    @Override
    public void onAppLongClick(AppsAdapter adapter, App app, int position, View view) {

    }
}
