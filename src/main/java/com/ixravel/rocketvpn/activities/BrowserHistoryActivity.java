/*
 * Loads every history entry from the database into a list that the adapter shows and answers the
 * URL of a clicked entry. On delete it removes the entry's favicon and its row, then reloads the
 * list.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixravel.rocketvpn.adapters.HistoryAdapter;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.managers.DbManager;

import java.util.ArrayList;

/**
 * The browser's history (BrowserActivity request 2): a click answers the entry's URL as
 * "history_url"; in delete mode a row's delete icon removes the entry and its saved favicon.
 */
public class BrowserHistoryActivity extends BrowserListActivity implements HistoryAdapter.HistoryListener {

    private static final String TAG = "BrowserHistoryActivity";

    HistoryAdapter adapter;
    ArrayList<History> histories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getAllHistories, which reads that database.
        DbManager.initDbHistory(this);
        histories = DbManager.getAllHistories();
        adapter = new HistoryAdapter(this, histories);
        showList("Browser History", adapter);
    }

    @Override
    void updateDeleteStatus(boolean deleteMode) {
        adapter.updateDeleteStatus(deleteMode);
    }

    @Override
    public void onHistoryItemClicked(History history) {
        answer("history_url", history.getUrl());
    }

    @Override
    public void onHistoryDeleteClicked(History history) {
        Log.d(TAG, "delete history " + history.getUrl());
        // The favicon is removed first, keyed by the entry's URL under the app's files directory.
        DbManager.deleteFavicon(getFilesDir().getPath(), history.getUrl());
        DbManager.deleteBrowserHistory(history);
        // The same list object is cleared and refilled rather than replaced, because the adapter
        // was built with this instance. Assigning a new list would leave the adapter showing the
        // old rows.
        histories.clear();
        histories.addAll(DbManager.getAllHistories());
        adapter.notifyDataSetChanged();
    }
}
