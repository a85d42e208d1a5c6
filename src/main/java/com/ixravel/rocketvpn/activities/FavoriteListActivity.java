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
import com.ixravel.rocketvpn.adapters.FavoriteAdapter;
import com.ixravel.rocketvpn.entities.Favorite;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.util.ArrayList;

/**
 * The browser's favourites (BrowserActivity request 0): a click answers the favourite's URL as
 * "favorite_url"; the action-bar delete button switches the rows' delete icons on and off.
 */
public class FavoriteListActivity extends AppCompatActivity implements FavoriteAdapter.FavoriteListener {

    private static final String TAG = "FavoriteListActivity";

    RecyclerView recyclerView;
    FavoriteAdapter adapter;
    ArrayList<Favorite> favorites;
    boolean deleteMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen("Browser Favorites");

        setContentView(R.layout.activity_favorite_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        DbManager.initDbFavorite(this);
        favorites = DbManager.getAllFavorites();

        recyclerView = (RecyclerView) findViewById(R.id.activity_favorite_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FavoriteAdapter(this, favorites);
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
    public void onFavoriteItemClicked(Favorite fav) {
        Intent intent = new Intent();
        intent.putExtra("favorite_url", fav.getUrl());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFavoriteDeleteClicked(Favorite fav) {
        Log.d(TAG, "delete favorite " + fav.getUrl());
        DbManager.deleteFavoriteSpecify(fav);
        favorites.clear();
        favorites.addAll(DbManager.getAllFavorites());
        adapter.notifyDataSetChanged();
    }
}
