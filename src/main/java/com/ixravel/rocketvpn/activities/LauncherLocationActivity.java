/*
 * Lists VPN server locations so the user can choose a country for one app's package. With only a
 * package name it is in pick mode, and it returns the chosen country to LauncherAppActivity in the
 * result. With both a package name and a country code it is in change mode, and it also updates
 * the existing DbManager record itself. In both modes, a country already stored for this package
 * shows a snackbar and the screen stays open.
 */
package com.ixravel.rocketvpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.LauncherLocationsAdapter;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

public class LauncherLocationActivity extends AppCompatActivity implements LauncherLocationsAdapter.LauncherLocationListener {

    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_COUNTRY_CODE = "countryCode";

    RecyclerView recyclerView;
    ProgressBar progressBar;
    LauncherLocationsAdapter adapter;
    private ServerItem selectedServer;

    private String packageName;
    String countryCode;
    /**
     * True only when both extras are present and non-empty.
     */
    boolean isChangeMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Launcher Location");
        Intent intent = getIntent();

        packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE);
        if (packageName != null && !packageName.isEmpty() && countryCode != null && !countryCode.isEmpty()){
            isChangeMode = true;
        }

        setContentView(R.layout.activity_launcher_locations);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.launcher_progress_locations);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_locations);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linLayoutManager);

        // An empty placeholder adapter until the servers arrive.
        recyclerView.setAdapter(new LauncherLocationsAdapter(this, new ArrayList<ServerItem>(0)));

        // Passes false for the refresh flag; LocationsActivity passes true only when the user
        // explicitly refreshes.
        VPNManager.loadServers(false, new VPNManager.onServersLoadedListener() {
            @Override
            public void onServersLoaded(ArrayList<ServerItem> servers) {
                if (isChangeMode){
                    // Passing the current country lets the adapter mark it.
                    adapter = new LauncherLocationsAdapter(LauncherLocationActivity.this, servers, countryCode);
                }else {
                    adapter = new LauncherLocationsAdapter(LauncherLocationActivity.this, servers);
                }

                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // Only the progress bar is hidden on error; the list visibility is not changed
                // here.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LauncherLocationActivity.this, R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        });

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
        setResult(Activity.RESULT_CANCELED);
        finish();
        // The reverse slide plays only in pick mode, matching the slide LauncherAppActivity plays
        // when it opens this screen.
        if (!isChangeMode){
            overridePendingTransition(R.anim.slide_in_from_left_activity, R.anim.slide_out_from_right_activity);
        }

    }

    @Override
    public void onLauncherLocationClick(ServerItem server, int position) {
        selectedServer = server;

        // adapter is null until the servers load.
        if (adapter != null) {
            adapter.notifySelection(position);
        }
        // Vérifier si l'application est déja inclus dans la BD

        if(DbManager.isAlreadyInDb(packageName, selectedServer.getCountry())){
            Snackbar.make(recyclerView, getString(R.string.app_server_already_in_db), Snackbar.LENGTH_LONG).show();
        }else {
            // Enregistrer l'application en BD ou modifier l'enregistrement
            if (isChangeMode) {
                // The record is found by the old countryCode and moved to the selected server.
                DbManager.updateLauncherApp(packageName, countryCode, true, selectedServer);

                // Send an Event
                AnalyticsUtils.sendEvent("rocket_launcher", "change_country", packageName + "_" + selectedServer.getCountry());
            }

            Intent intent = new Intent();
            // Uses LauncherAppActivity's key because its onActivityResult reads that key; change
            // mode returns the same result.
            intent.putExtra(LauncherAppActivity.EXTRA_COUNTRY_CODE, selectedServer.getCountry());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public ServerItem getSelected() {
        return selectedServer;
    }
}
