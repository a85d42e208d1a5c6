/*
 * Shows the VPN server locations; tapping one returns its country under EXTRA_CHOOSEN_LOCATION
 * with result code RESULT_LOCATION. loadLocations fetches servers through VPNManager and switches
 * between the loading layout and the list. setRefreshing keeps the refresh menu item in step with
 * that state. The loading field carries the state across, since a load can start in onCreate
 * before the options menu exists.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.LocationsAdapter;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

public class LocationsActivity extends AppCompatActivity {

    public static final String EXTRA_ISCONNECTED = "isConnected";
    public static final String EXTRA_CHOOSEN_LOCATION = "location";
    /**
     * A custom result code rather than RESULT_OK, so callers must compare against this value.
     */
    public static final int RESULT_LOCATION = 1337;

    private ListView locationsList;
    private LinearLayout loadingLayout;

    private LocationsAdapter adapter;

    private MenuItem refreshItem;
    /**
     * Remembers the loading state so onCreateOptionsMenu can apply it if the menu is created after
     * a load has started.
     */
    private boolean loading;
    private boolean isConnected;

    /**
     * Builds the launch intent; isConnected controls the refresh item and is also passed to the
     * adapter.
     */
    public static Intent getIntent(Context context, boolean isConnected) {
        Intent intent = new Intent(context, LocationsActivity.class);
        intent.putExtra(EXTRA_ISCONNECTED, isConnected);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Locations");

        setContentView(R.layout.activity_locations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        loadingLayout = (LinearLayout) findViewById(R.id.activity_locations_llyLoading);
        locationsList = (ListView) findViewById(R.id.activity_locations_listLocations);
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent results = new Intent();
                // The country of the tapped server is the only thing returned.
                results.putExtra(EXTRA_CHOOSEN_LOCATION, adapter.getItem(position).getCountry());
                setResult(RESULT_LOCATION, results);
                finish();
            }
        });

        // Defaults to false when the caller did not pass the extra.
        isConnected = getIntent().getBooleanExtra(EXTRA_ISCONNECTED, false);
        adapter = new LocationsAdapter(LocationsActivity.this, new ArrayList<ServerItem>(), isConnected);
        locationsList.setAdapter(adapter);
        loadLocations(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        // Applies a load that may already be running to the freshly created refresh item.
        setRefreshing(loading);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // True marks the item as handled; only the default case asks the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_upgrade_to_unlimited:
                AnalyticsUtils.sendEvent("main_menu", "click", "upgrade_to_unlimited");
                Intent newIntent = new Intent(this, WebStoreActivity.class);
                startActivity(newIntent);
                break;
            case R.id.action_log_in:
                AnalyticsUtils.sendEvent("main_menu", "click", "log_in");
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.action_refresh:
                AnalyticsUtils.sendEvent("location", "click", "refresh_location");
                // true asks VPNManager to reload instead of reusing the loaded list.
                loadLocations(true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // Private methods
    private void loadLocations(boolean refresh) {

        // Marks the load as running before the request, so the refresh item is disabled until a
        // callback clears it.
        setRefreshing(true);
        loadingLayout.setVisibility(View.VISIBLE);
        locationsList.setVisibility(View.GONE);

        VPNManager.loadServers(refresh, new VPNManager.onServersLoadedListener() {
            @Override
            public void onServersLoaded(ArrayList<ServerItem> servers) {
                adapter.setItems(servers);
                loadingLayout.setVisibility(View.GONE);
                locationsList.setVisibility(View.VISIBLE);
                setRefreshing(false);
            }

            @Override
            public void onError() {
                // On error the list is shown again with its previous items, because setItems is
                // not called.
                loadingLayout.setVisibility(View.GONE);
                locationsList.setVisibility(View.VISIBLE);
                setRefreshing(false);
                Toast.makeText(LocationsActivity.this, R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setRefreshing(boolean isLoading) {
        loading = isLoading;
        if (refreshItem != null) {
            // When connected, the refresh item is hidden entirely; otherwise it is disabled while
            // loading, e.g. isLoading true gives setEnabled(false), which blocks a second refresh.
            if (isConnected) {
                refreshItem.setVisible(false);
            } else {
                refreshItem.setEnabled(!isLoading);
            }
        }
    }
}
