package com.ixravel.rocketvpn.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradaza.caketube.pojo.ServerItem;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.Favorite;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.utils.Security;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local records in one SQLite database: the launcher apps, the browser favourites and
 * the browser history. The database is opened over the application context on first use.
 */
public class DbManager {

    private static final String DB_NAME = "rocketvpn.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_LAUNCHER_APP = "launcher_app";
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_HISTORY = "history";

    private static DbHelper sHelper;
    private static Context sHelperContext;

    private DbManager() {
    }

    static final class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_LAUNCHER_APP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " package_name TEXT NOT NULL, country_code TEXT, position INTEGER NOT NULL,"
                    + " is_favorite INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, url TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, url TEXT, timestamp INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The database of the running application, opened on first use.
     */
    private static synchronized SQLiteDatabase getDb() {
        Context context = RocketVPNApplication.getAppContext();
        if (sHelper == null || sHelperContext != context) {
            sHelper = new DbHelper(context);
            sHelperContext = context;
        }
        return sHelper.getWritableDatabase();
    }

    // Launcher apps

    public static void insertLauncherApp(String packageName, String countryCode, int position, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("country_code", countryCode);
        values.put("position", position);
        values.put("is_favorite", isFavorite ? 1 : 0);
        getDb().insert(TABLE_LAUNCHER_APP, null, values);
    }

    public static void deleteLauncherApp(String packageName, String countryCode) {
        getDb().delete(TABLE_LAUNCHER_APP, "package_name = ? AND country_code = ?",
                new String[]{packageName, countryCode});
    }

    /**
     * Moves the app stored with (packageName, countryCode) to the server's country.
     */
    public static void updateLauncherApp(String packageName, String countryCode, boolean isFavorite, ServerItem server) {
        ContentValues values = new ContentValues();
        values.put("country_code", server.getCountry());
        values.put("is_favorite", isFavorite ? 1 : 0);
        getDb().update(TABLE_LAUNCHER_APP, values, "package_name = ? AND country_code = ?",
                new String[]{packageName, countryCode});
    }

    /**
     * The starred apps, by position ascending.
     */
    public static List<LauncherApp> getFavoriteLauncherApp() {
        List<LauncherApp> apps = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE_LAUNCHER_APP,
                new String[]{"package_name", "country_code", "position", "is_favorite"},
                "is_favorite = ?", new String[]{"1"}, null, null, "position ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                apps.add(new LauncherApp(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getInt(3) != 0));
            }
        } finally {
            cursor.close();
        }
        return apps;
    }

    public static boolean isAlreadyInDb(String packageName, String countryCode) {
        return DatabaseUtils.queryNumEntries(getDb(), TABLE_LAUNCHER_APP,
                "package_name = ? AND country_code = ?", new String[]{packageName, countryCode}) > 0;
    }

    public static long getNumOfLauncherApp() {
        return DatabaseUtils.queryNumEntries(getDb(), TABLE_LAUNCHER_APP);
    }

    // Browser favourites

    /**
     * Opens the database for the browser; the argument is not needed, as the database lives over
     * the application context.
     */
    public static void initDbFavorite(Context context) {
        getDb();
    }

    public static boolean isFavoriteAlreadyInDb(String url) {
        return DatabaseUtils.queryNumEntries(getDb(), TABLE_FAVORITE, "url = ?", new String[]{url}) > 0;
    }

    /**
     * @return the favourite with that URL, or null when there is none.
     */
    public static Favorite getFavoriteByUrl(String url) {
        Cursor cursor = getDb().query(TABLE_FAVORITE, new String[]{"title", "url"}, "url = ?",
                new String[]{url}, null, null, "_id ASC", "1");
        try {
            return cursor.moveToFirst() ? new Favorite(cursor.getString(0), cursor.getString(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the favourite, that is every favourite with its URL.
     */
    public static void deleteFavoriteSpecify(Favorite favorite) {
        getDb().delete(TABLE_FAVORITE, "url = ?", new String[]{favorite.getUrl()});
    }

    public static void insertBrowserFavorite(String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        getDb().insert(TABLE_FAVORITE, null, values);
    }

    /**
     * Every favourite, the newest first.
     */
    public static ArrayList<Favorite> getAllFavorites() {
        ArrayList<Favorite> favorites = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE_FAVORITE, new String[]{"title", "url"}, null, null,
                null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                favorites.add(new Favorite(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    // Browser history

    /**
     * Opens the database for the browser; the argument is not needed, as the database lives over
     * the application context.
     */
    public static void initDbHistory(Context context) {
        getDb();
    }

    public static long getNumOfHistories() {
        return DatabaseUtils.queryNumEntries(getDb(), TABLE_HISTORY);
    }

    /**
     * @return the entry with the smallest timestamp, or null when the history is empty.
     */
    public static History getOldestHistory() {
        Cursor cursor = getDb().query(TABLE_HISTORY, new String[]{"title", "url", "timestamp"}, null,
                null, null, null, "timestamp ASC, _id ASC", "1");
        try {
            return cursor.moveToFirst()
                    ? new History(cursor.getString(0), cursor.getString(1), cursor.getLong(2)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the entry, found by its URL and visit time.
     */
    public static void deleteBrowserHistory(History history) {
        getDb().delete(TABLE_HISTORY, "url = ? AND timestamp = ?",
                new String[]{history.getUrl(), Long.toString(history.getTimestamp())});
    }

    public static void insertBrowserHistory(String title, String url, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("timestamp", timestamp);
        getDb().insert(TABLE_HISTORY, null, values);
    }

    /**
     * Every history entry, the newest first.
     */
    public static ArrayList<History> getAllHistories() {
        ArrayList<History> histories = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE_HISTORY, new String[]{"title", "url", "timestamp"}, null,
                null, null, null, "timestamp DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                histories.add(new History(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return histories;
    }

    /**
     * Deletes the favicon the browser saved for the URL: the file named by the MD5 of the URL.
     */
    public static void deleteFavicon(String filesDirPath, String url) {
        new File(filesDirPath, Security.md5(url)).delete();
    }
}
