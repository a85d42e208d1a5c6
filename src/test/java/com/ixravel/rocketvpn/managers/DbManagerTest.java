/*
 * Exercises DbManager's static tables for launcher apps, browser favorites and browser history,
 * calling them in the order the screens named in the comments use them. Launcher apps are keyed by
 * a (package, country) pair. Favorites are found by URL. History is capped at 100 rows by a helper
 * that removes the oldest row and its favicon file before each insert once the cap is reached.
 */
package com.ixravel.rocketvpn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradaza.caketube.pojo.ServerItem;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.utils.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void launcherAppsComeBackByPositionAndAreMovedAndDeletedByPair() {
        // The same package appears under two countries. The int is the position and the boolean
        // marks the app as starred; only the two rows flagged true count below.
        DbManager.insertLauncherApp("com.example.video", "de", 2, true);
        DbManager.insertLauncherApp("com.example.music", "us", 0, true);
        DbManager.insertLauncherApp("com.example.video", "us", 1, false);

        // LauncherCard's slot loop needs the starred apps in position order.
        List<LauncherApp> apps = DbManager.getFavoriteLauncherApp();
        assertEquals(2, apps.size());
        // The music app (position 0) comes first even though it was inserted after the video app
        // at position 2.
        assertEquals("com.example.music", apps.get(0).getPackageName());
        assertEquals(2, apps.get(1).getPosition());

        // LauncherLocationActivity: change the country of (package, old country).
        ServerItem server = new ServerItem();
        server.setCountry("fr");
        // The row is found by its old pair (video, de); the server's country "fr" becomes the new
        // country.
        DbManager.updateLauncherApp("com.example.video", "de", true, server);
        assertTrue(DbManager.isAlreadyInDb("com.example.video", "fr"));
        assertFalse(DbManager.isAlreadyInDb("com.example.video", "de"));

        // Deleting one pair leaves the same package under another country.
        DbManager.deleteLauncherApp("com.example.video", "fr");
        // Left: music/us and video/us.
        assertEquals(2, DbManager.getNumOfLauncherApp());
        assertTrue(DbManager.isAlreadyInDb("com.example.video", "us"));
    }

    @Test
    public void favoriteTogglesByUrl() {
        String url = "https://example.com/";
        // BrowserActivity's bookmark button: add, then remove.
        DbManager.insertBrowserFavorite(url, url);
        assertTrue(DbManager.isFavoriteAlreadyInDb(url));
        // The row fetched by URL is what the delete call takes.
        DbManager.deleteFavoriteSpecify(DbManager.getFavoriteByUrl(url));
        assertFalse(DbManager.isFavoriteAlreadyInDb(url));
        // After the delete, a lookup by URL returns null instead of a stale row.
        assertNull(DbManager.getFavoriteByUrl(url));
    }

    @Test
    public void historyKeepsTheNewest100AndDropsTheOldestFavicon() throws Exception {
        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Favicons are files in filesDir named by the MD5 of the URL. The one for URL 0 is created
        // so that its removal can be checked.
        File oldestFavicon = new File(filesDir, Security.md5("https://example.com/0"));
        oldestFavicon.createNewFile();

        DbManager.initDbHistory(RuntimeEnvironment.getApplication());
        // This makes 101 visits, i = 0..100, with timestamps 1000..1100. At i = 100 the count is
        // already 100, so URL 0 (the oldest) and its favicon are removed before URL 100 goes in.
        for (int i = 0; i <= 100; i++) {
            visit("https://example.com/" + i, 1000L + i, filesDir);
        }

        assertEquals(100, DbManager.getNumOfHistories());
        // The oldest row is now URL 1.
        assertEquals("https://example.com/1", DbManager.getOldestHistory().getUrl());
        // getAllHistories returns the newest row first.
        assertEquals("https://example.com/100", DbManager.getAllHistories().get(0).getUrl());
        assertFalse(oldestFavicon.exists());
    }

    /** BrowserActivity's onReceivedTitle, through the same DbManager calls. */
    private static void visit(String url, long timestamp, String filesDir) {
        // Checking before the insert keeps the count at 100 at most, not 101.
        if (DbManager.getNumOfHistories() >= 100) {
            History oldestHistory = DbManager.getOldestHistory();
            DbManager.deleteFavicon(filesDir, oldestHistory.getUrl());
            DbManager.deleteBrowserHistory(oldestHistory);
        }
        DbManager.insertBrowserHistory("Page", url, timestamp);
    }
}
