package com.ixravel.rocketvpn.customviews.cards;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.adapters.AppsAdapter;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.DbManager;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Home launcher card holding exactly MAX_LAUNCHER_NUMBER grid slots, filled from stored favorites
 * or empty placeholders.
 */
public class LauncherCard extends LinearLayout implements AppsAdapter.SelectAppListener {

    public static final String GTM_ID = "launcher";

    public static final int MAX_LAUNCHER_NUMBER = 6;
    private LauncherApp.App selectedApp;
    private Context context;
    private RecyclerView launcherRecycler;
    private AppsAdapter appsAdapter;

    /**
     * Receives the launcher card events; set through setListener(Activity).
     */
    public interface ILauncherView {
        
        /**
         * On app clicked.
         *
         * @param app the app
         * @param origin the origin
         * @param v the v
         */
        void onAppClicked(LauncherApp.App app, int origin, View v);

        /**
         * On app long clicked.
         *
         * @param app the app
         * @param origin the origin
         * @param v the v
         */
        void onAppLongClicked(LauncherApp.App app, int origin, View v);

        /**
         * On add launcher clicked.
         *
         * @param position the position
         */
        void onAddLauncherClicked(int position);

        /**
         * On app launcher layout children.
         *
         * @param recycler the recycler
         * @param state the state
         */
        void onAppLauncherLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state);
    }

    /** The listener. */
    private ILauncherView listener;

    /**
     * Sets the listener.
     *
     * @param activity the new listener
     */
    public void setListener(Activity activity) {
        // Throws ClassCastException if the activity does not implement ILauncherView.
        listener = (ILauncherView) activity;
    }

    /**
     * Instantiates a new launcher card.
     *
     * @param context the context
     */
    public LauncherCard(Context context) {
        super(context);
        // Kept because refreshStarredApps and addEmptySlot use it.
        this.context = context;
        initViews();
    }

    /**
     * Instantiates a new launcher card.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public LauncherCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Instantiates a new launcher card.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyleAttr the def style attr
     */
    public LauncherCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        inflate(getContext(), R.layout.customview_launcher, this);
        this.setBackgroundResource(R.drawable.img_card);

        launcherRecycler = (RecyclerView) findViewById(R.id.customview_launcher);
        launcherRecycler.setHasFixedSize(true);

        // Three columns, so six slots fill two rows.
        GridLayoutManager gridLayout = new GridLayoutManager(context, 3) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // Called on every layout without a null check, so the listener must be set before
                // the first layout pass.
                listener.onAppLauncherLayoutChildren(recycler, state);
            }
        };

        launcherRecycler.setLayoutManager(gridLayout);

        // Needs context already assigned, which is why every constructor sets it before initViews.
        refreshStarredApps();
    }

    /**
     * Checks if is package installed.
     *
     * @param packageName the package
     * @param context the context
     * @return true, if is package installed
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Gets the launcher recycler.
     *
     * @return the launcher recycler
     */
    public RecyclerView getLauncherRecycler() {
        return launcherRecycler;
    }

    /**
     * Gets the appsAdapter adapter.
     *
     * @return the appsAdapter adapter
     */
    public AppsAdapter getAppsAdapter() {
        return appsAdapter;
    }

    /**
     * Refresh starred apps.
     */
    public void refreshStarredApps() {

        PackageManager pm = context.getPackageManager();

        List<LauncherApp.App> adapterList = new ArrayList<>();

        //Delete launcher apps that are not installed
        List<LauncherApp> apps = DbManager.getFavoriteLauncherApp();
        List<LauncherApp.App> appsNotInstalled = new ArrayList<>();
        for (LauncherApp app : apps) {
            if (!isPackageInstalled(app.getPackageName(), context)) {
                appsNotInstalled.add(new LauncherApp.App(app.getPackageName(), null, null, app.getCountryCode(), 0));
            }
        }
        for (LauncherApp.App app : appsNotInstalled) {
            DbManager.deleteLauncherApp(app.getPackageName(), app.getCountryCode());
        }

        // Reloaded so the slot loop sees the list after the deletions.
        apps = DbManager.getFavoriteLauncherApp();

        ArrayList<ServerItem> serverItems = VPNManager.restoreRocketVpnServers();

        if(serverItems != null && serverItems.size() > 0) {

            //CHECK COUNTRIES IN DEFAULT SERVERS
            for (LauncherApp app : apps) {
                boolean hasMatch = false;
                ServerItem matchServer = null;
                for (ServerItem defaultServer : serverItems) {
                    // "N/A" counts as a match with any server, so such apps are never reassigned.
                    if (app.getCountryCode().equalsIgnoreCase("N/A") || app.getCountryCode().equalsIgnoreCase(defaultServer.getCountry())) {
                        hasMatch = true;
                        break;
                    } else {
                        // Ends holding the last server checked, which is the last one in the list
                        // when nothing matched.
                        matchServer = defaultServer;
                    }
                }

                if(!hasMatch) {

                    if (matchServer != null) {
                        // The app moves to "us"; the loaded list, that later apps are matched
                        // against, stays as it is.
                        matchServer = new ServerItem();
                        matchServer.setCountry("us");
                        DbManager.updateLauncherApp(app.getPackageName(), app.getCountryCode(), app.getIsFavorite(), matchServer);
                    }
                }
            }
        }

        int appsSize = apps.size();
        // i walks slots 0..5 and j walks stored apps; a stored app fills slot i only when its
        // position equals i, so the loop relies on the apps being ordered by position. With apps
        // at positions 0 and 2, slots are app, empty, app, empty, empty, empty.
        for (int i=0, j=0; i < MAX_LAUNCHER_NUMBER; i++){
            LauncherApp dbApp = null;
            if(j < appsSize) {
                dbApp = apps.get(j);
            }
            //Add empty apps
            if(dbApp == null || i != dbApp.getPosition()) {
                addEmptySlot(adapterList, i);
            } else {
                String packageName = dbApp.getPackageName();

                try {

                    ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                    Drawable icon = pm.getApplicationIcon(packageName);
                    CharSequence name = pm.getApplicationLabel(app);

                    adapterList.add(new LauncherApp.App(packageName, name, icon, dbApp.getCountryCode(), dbApp.getPosition()));

                } catch (PackageManager.NameNotFoundException e) {
                    // Package vanished between the check and here: the row is dropped and the slot
                    // shown empty, but j still advances past it.
                    DbManager.deleteLauncherApp(packageName, dbApp.getCountryCode());
                    addEmptySlot(adapterList, i);
                }
                j++;
            }
        }

        // A new adapter each refresh replaces the old one held by the recycler.
        appsAdapter = new AppsAdapter(context, this, adapterList, AppsAdapter.AdapterType.HOME);
        launcherRecycler.setAdapter(appsAdapter);
    }

    /**
     * Adds the empty slot.
     *
     * @param adapterList the adapter list
     * @param position the position
     */
    private void addEmptySlot(List<LauncherApp.App> adapterList, int position) {
        // Placeholder entries carry a null country code; position keeps the slot index used by
        // onAppClick.
        adapterList.add(new LauncherApp.App("empty.rocketvpn.launcher", context.getString(R.string.empty_launcher),
                context.getResources().getDrawable(R.drawable.empty_launcher), null, position));
    }

    /**
     * On app long click.
     *
     * @param adapter the Adapter
     * @param app the app
     * @param origin the origin
     * @param v the v
     */
    @Override
    public void onAppLongClick(AppsAdapter adapter, LauncherApp.App app, int origin, View v) {

        // Stored on long click but getSelected still returns null.
        selectedApp =app;

        // Unlike onAppClick this does not check the listener for null.
        listener.onAppLongClicked(app, origin, v);

    }

    /**
     * On app click.
     *
     * @param adapter the Adapter
     * @param app the app
     * @param origin the origin
     * @param v the v
     */
    @Override
    public void onAppClick(AppsAdapter adapter, LauncherApp.App app, int origin, View v) {
        if(listener != null){

            if(app.isEmpty()){
                // For an empty slot origin is passed on as the slot position to fill.
                listener.onAddLauncherClicked(origin);
            } else {
                listener.onAppClicked(app, origin, v);
            }
        }
    }

    /**
     * The launcher card reports no selection.
     *
     * @return always null
     */
    @Override
    public LauncherApp.App getSelected() {
        return null;
    }
}
