/*
 * Shows the VPN servers in a vertical list and reports one pick back to the caller. onCreate first
 * sets an empty adapter while the progress bar shows. VPNManager.loadServers then swaps in a full
 * adapter that marks the current server. On error only the spinner is hidden and a toast is shown.
 * A pick goes through onBrowserLocationClick; back or the up arrow answers RESULT_CANCELED and
 * leaves the current server as it was.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.BrowserLocationsAdapter;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

/**
 * The browser's location picker (BrowserActivity request 1): a click makes the server VPNManager's
 * current server and answers RESULT_OK with no extra; the browser then reconnects.
 */
public class HomeCountriesActivity extends AppCompatActivity implements BrowserLocationsAdapter.BrowserLocationListener {

    private static final String TAG = "HomeCountriesActivity";

    RecyclerView recyclerView;
    ProgressBar progressBar;
    BrowserLocationsAdapter adapter;
    /**
     * Starts as VPNManager's current server when the screen is created and is what getSelected
     * answers to the adapter's listener interface; a click replaces it.
     */
    private ServerItem selectedServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Browser Location");

        setContentView(R.layout.activity_launcher_locations);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        selectedServer = VPNManager.getCurrentServer();

        progressBar = (ProgressBar) findViewById(R.id.launcher_progress_locations);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_locations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Sets an empty adapter at once so the list has one before the servers arrive; the field
        // adapter stays null until the load succeeds.
        recyclerView.setAdapter(new BrowserLocationsAdapter(this, new ArrayList<ServerItem>(0)));

        VPNManager.loadServers(false, new VPNManager.onServersLoadedListener() {
            @Override
            public void onServersLoaded(ArrayList<ServerItem> servers) {
                adapter = new BrowserLocationsAdapter(HomeCountriesActivity.this, servers, VPNManager.getCurrentServer());
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // The list is made visible only here, so on error it keeps whatever visibility the
                // layout gave it.
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                Log.d(TAG, "servers not loaded");
                progressBar.setVisibility(View.GONE);
                Toast.makeText(HomeCountriesActivity.this, R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also answers RESULT_CANCELED
                // instead of plain navigation.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBrowserLocationClick(ServerItem server, int pos) {
        selectedServer = server;
        // The adapter is null until the servers have loaded, so this check keeps notifySelection
        // from running on a null reference.
        if (adapter != null) {
            adapter.notifySelection(pos);
        }
        // The new current server is stored before setResult and finish, so the caller already
        // finds it when it handles RESULT_OK.
        VPNManager.setCurrentServer(server);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public ServerItem getSelected() {
        return selectedServer;
    }
}
