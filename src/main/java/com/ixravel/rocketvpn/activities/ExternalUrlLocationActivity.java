/*
 * Lets the user pick a server location and returns its country code to the caller. The list starts
 * with an empty adapter while VPNManager.loadServers runs. When the servers arrive, that adapter
 * is replaced with one built from them, and the EXTRA_COUNTRY_CODE value is passed in when it is
 * non-empty. A click returns RESULT_OK with the chosen server's country under
 * "result_country_code"; Back or Up returns RESULT_CANCELED.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

public class ExternalUrlLocationActivity extends AppCompatActivity implements LauncherLocationsAdapter.LauncherLocationListener {
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    RecyclerView recyclerView;
    LauncherLocationsAdapter adapter;
    private ServerItem selectedServer;
    ProgressBar progressBar;
    String countryCode;
    /**
     * True only for a non-null, non-empty extra; it picks the adapter constructor and turns off
     * the slide-out transition on Back.
     */
    boolean hasCountryCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("External Url Location");

        countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        if (countryCode != null && !countryCode.isEmpty()) {
            hasCountryCode = true;
        }

        setContentView(R.layout.activity_launcher_locations);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.launcher_progress_locations);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_locations);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts with an empty list so the RecyclerView has an adapter before loading ends; the
        // adapter field stays null until then.
        recyclerView.setAdapter(new LauncherLocationsAdapter(this, new ArrayList<ServerItem>(0)));

        VPNManager.loadServers(false, new VPNManager.onServersLoadedListener() {
            @Override
            public void onServersLoaded(ArrayList<ServerItem> servers) {
                if (hasCountryCode) {
                    adapter = new LauncherLocationsAdapter(ExternalUrlLocationActivity.this, servers, countryCode);
                } else {
                    adapter = new LauncherLocationsAdapter(ExternalUrlLocationActivity.this, servers);
                }
                recyclerView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // On failure the progress bar is hidden and the list stays empty, so the only ways
                // out are Back and Up.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(ExternalUrlLocationActivity.this, R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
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

        // The slide transition is used only when the screen was opened without a country code.
        if (!hasCountryCode) {
            overridePendingTransition(R.anim.slide_in_from_left_activity, R.anim.slide_out_from_right_activity);
        }
    }

    @Override
    public void onLauncherLocationClick(ServerItem serverItem, int position) {
        selectedServer = serverItem;
        // Clicks can only come from the loaded adapter, but the null check covers the empty one
        // set in onCreate.
        if (adapter != null) {
            adapter.notifySelection(position);
        }
        Intent resultIntent = new Intent();
        // The caller reads the chosen server's country from the "result_country_code" key.
        resultIntent.putExtra("result_country_code", selectedServer.getCountry());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public ServerItem getSelected() {
        return selectedServer;
    }
}
