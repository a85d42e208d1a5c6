/*
 * Shows the FAQ categories in a list built from data that JSONFaqParser parses into a static
 * field. Up in the action bar acts as back.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.FaqRootAdapter;
import com.ixravel.rocketvpn.parsers.JSONFaqParser;

/**
 * FAQ categories, each with its questions; a question opens FaqAnswerActivity (FaqRootAdapter).
 */
public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills JSONFaqParser.mFaqCategories, which FaqAnswerActivity reads by index.
        JSONFaqParser.parse();

        ListView listView = (ListView) findViewById(R.id.activity_faq_list);
        // The adapter gets the parsed static list itself, the same one FaqAnswerActivity indexes,
        // so both see the same categories.
        listView.setAdapter(new FaqRootAdapter(JSONFaqParser.mFaqCategories, this));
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
}
