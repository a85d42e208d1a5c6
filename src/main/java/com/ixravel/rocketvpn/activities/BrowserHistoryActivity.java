package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.HistoryAdapter;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * The browser's history (BrowserActivity request 2): a click answers the entry's URL as
 * "history_url"; in delete mode (action-bar delete button) a row's delete icon removes the entry
 * and its saved favicon.
 */
public class BrowserHistoryActivity extends AppCompatActivity implements HistoryAdapter.HistoryListener {

    private static final String TAG = "BrowserHistoryActivity";

    RecyclerView recyclerView;
    HistoryAdapter adapter;
    ArrayList<History> histories;
    boolean deleteMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Browser History");

        setContentView(R.layout.activity_browser_history);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        DbManager.initDbHistory(this);
        histories = DbManager.getAllHistories();

        recyclerView = (RecyclerView) findViewById(R.id.activity_browser_history_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryAdapter(this, histories);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            case R.id.action_delete_mode:
                // The adapter only stores the mode; the rows show it once rebound.
                deleteMode = !deleteMode;
                adapter.updateDeleteStatus(deleteMode);
                adapter.notifyDataSetChanged();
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
    public void onHistoryItemClicked(History history) {
        Intent intent = new Intent();
        intent.putExtra("history_url", history.getUrl());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onHistoryDeleteClicked(History history) {
        Log.d(TAG, "delete history " + history.getUrl());
        DbManager.deleteFavicon(getFilesDir().getPath(), history.getUrl());
        DbManager.deleteBrowserHistory(history);
        histories.clear();
        histories.addAll(DbManager.getAllHistories());
        adapter.notifyDataSetChanged();
    }
}
