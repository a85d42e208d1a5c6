/*
 * Robolectric checks the browser favourites list in delete mode. Two favourites are stored in the
 * database, and then the activity is built and the main looper is idled. The menu item switches
 * the rows into delete mode, and tapping a row's icon removes that favourite from both the list
 * and the database.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

    @Before
    public void setUp() {
        AppHost.device();
    }

    /**
     * open() sets this field so the test can reach the activity's menu and its finishing state.
     */
    private FavoriteListActivity activity;

    private RecyclerView open() {
        activity = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        // Idling the main looper lets the RecyclerView bind and lay out its rows, so getChildAt
        // returns a row rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) activity.findViewById(R.id.activity_browser_list_recycler);
    }

    @Test
    public void deleteModeShowsTheIconThatRemovesTheFavorite() {
        DbManager.insertBrowserFavorite("Old", "http://example.com/old");
        DbManager.insertBrowserFavorite("New", "http://example.com/new");
        RecyclerView list = open();
        // Outside delete mode, a row's delete icon is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.browser_favorite_item_imgFavDelete).getVisibility());

        // The row views are read again after idling, because switching modes rebinds them.
        shadowOf(activity).clickMenuItem(R.id.action_delete_mode);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = list.getChildAt(0).findViewById(R.id.browser_favorite_item_imgFavDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Newest first: the first row was the newer favourite.
        assertFalse(DbManager.isFavoriteAlreadyInDb("http://example.com/new"));
        assertTrue(DbManager.isFavoriteAlreadyInDb("http://example.com/old"));
        // Only one row is left. Removing a favourite keeps the screen open.
        assertEquals(1, list.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
