package com.ixravel.rocketvpn.activities;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

/**
 * A list the browser opens to pick a URL (favourites, history): a click answers the row's URL;
 * the action-bar delete button switches the rows' delete icons on and off.
 */
abstract class BrowserListActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    private RecyclerView.Adapter listAdapter;
    /**
     * Starts off; only the action-bar delete button toggles it.
     */
    boolean deleteMode = false;

    /** Tells the adapter the delete mode; the rows show it once rebound. */
    abstract void updateDeleteStatus(boolean deleteMode);

    /**
     * Subclasses call it from onCreate after loading their data; it sets the content view, so
     * views exist only after this.
     */
    void showList(String screenName, RecyclerView.Adapter adapter) {
        AnalyticsUtils.setUpGoogleAnalytics();
        AnalyticsUtils.sendScreen(screenName);

        setContentView(R.layout.activity_browser_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.activity_browser_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Kept so the delete toggle can redraw whichever adapter the subclass passed.
        listAdapter = adapter;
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
                deleteMode = !deleteMode;
                // The adapter learns the mode first, then every row is redrawn to show or hide its
                // delete icon.
                updateDeleteStatus(deleteMode);
                listAdapter.notifyDataSetChanged();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back always cancels, so the browser gets no URL.
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Answers the URL under the extra the browser reads. */
    void answer(String extra, String url) {
        Intent intent = new Intent();
        intent.putExtra(extra, url);
        setResult(RESULT_OK, intent);
        finish();
    }
}
