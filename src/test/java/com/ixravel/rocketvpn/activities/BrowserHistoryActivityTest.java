/*
 * Checks that deleting an entry on the browser history screen removes its database row, its
 * favicon file and its list row. setUp stores two visits with times 1000 and 2000, then builds the
 * screen and runs the looper so the list is filled.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.utils.Security;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryActivityTest {

    private BrowserHistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppHost.device();
        DbManager.insertBrowserHistory("First", "http://example.com/1", 1000L);
        DbManager.insertBrowserHistory("Second", "http://example.com/2", 2000L);
        activity = Robolectric.buildActivity(BrowserHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.activity_browser_list_recycler);
    }

    @Test
    public void deleteRemovesTheEntryAndItsFavicon() throws Exception {
        // The favicon file for a URL is named by the MD5 of that URL inside the app's files
        // directory; it is created empty here so that its removal can be observed.
        File favicon = new File(activity.getFilesDir(), Security.md5("http://example.com/2"));
        favicon.createNewFile();

        // The delete icon is clicked only after delete mode is switched on from the menu. Row 0 is
        // "Second": deleting it leaves only example.com/1, so the list shows newer visits first.
        shadowOf(activity).clickMenuItem(R.id.action_delete_mode);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.browser_history_item_imgFavDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, DbManager.getNumOfHistories());
        assertEquals("http://example.com/1", DbManager.getAllHistories().get(0).getUrl());
        assertFalse(favicon.exists());
        assertEquals(1, list.getChildCount());
    }
}
