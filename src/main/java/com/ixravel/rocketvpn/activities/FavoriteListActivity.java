/*
 * Loads every favourite from the database into a list that the adapter shows and answers the URL
 * of a clicked favourite. On delete it removes the favourite's row from the database, then reloads
 * the list.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixravel.rocketvpn.adapters.FavoriteAdapter;
import com.ixravel.rocketvpn.entities.Favorite;
import com.ixravel.rocketvpn.managers.DbManager;

import java.util.ArrayList;

/**
 * The browser's favourites (BrowserActivity request 0): a click answers the favourite's URL as
 * "favorite_url"; in delete mode a row's delete icon removes the favourite.
 */
public class FavoriteListActivity extends BrowserListActivity implements FavoriteAdapter.FavoriteListener {

    private static final String TAG = "FavoriteListActivity";

    FavoriteAdapter adapter;
    ArrayList<Favorite> favorites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getAllFavorites, which reads that database.
        DbManager.initDbFavorite(this);
        favorites = DbManager.getAllFavorites();
        adapter = new FavoriteAdapter(this, favorites);
        showList("Browser Favorites", adapter);
    }

    @Override
    void updateDeleteStatus(boolean deleteMode) {
        adapter.updateDeleteStatus(deleteMode);
    }

    @Override
    public void onFavoriteItemClicked(Favorite fav) {
        answer("favorite_url", fav.getUrl());
    }

    @Override
    public void onFavoriteDeleteClicked(Favorite fav) {
        Log.d(TAG, "delete favorite " + fav.getUrl());
        DbManager.deleteFavoriteSpecify(fav);
        // The list is refilled in place because the adapter was built with this same object.
        // Assigning a new list would leave the adapter with the old rows.
        favorites.clear();
        favorites.addAll(DbManager.getAllFavorites());
        adapter.notifyDataSetChanged();
    }
}
