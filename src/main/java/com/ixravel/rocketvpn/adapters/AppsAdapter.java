/*
 * Shows a list of launcher apps in a RecyclerView in one of two modes fixed at construction. HOME
 * sorts the given list in place by each app's stored position and shows a country flag per app.
 * ALL sorts it by name, pads each row and slides rows in the first time they appear. The adapter
 * keeps the caller's list itself, so sorting changes the caller's order too. Clicks and long
 * clicks go to the SelectAppListener with the app and its layout position, and that listener's
 * getSelected also decides which row gets the selected background and check mark.
 */
package com.ixravel.rocketvpn.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.VPNManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsHolder>{

    private List<LauncherApp.App> apps;
    /**
     * Highest position that has already played the slide-in. Starting at -1 lets position 0
     * animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private SelectAppListener listener;
    private Context context;
    private AdapterType type;
    /**
     * Last position given to notifySelection, or -1 before the first call.
     */
    private int selectedPosition = -1;
    /**
     * Static, so every adapter shares it and each constructor recomputes it. It holds 5 dp in
     * pixels, e.g. 10 px on a screen of density 2.0.
     */
    private static int itemPadding;

    /**
     * Orders apps by display name, except that an app with the special package name always reports
     * itself as greater, so it sorts last. If both apps have that name, app1 is still reported as
     * greater.
     */
    private static Comparator<LauncherApp.App> nameComparator = new Comparator<LauncherApp.App>() {
        @Override
        public final int compare(LauncherApp.App app1, LauncherApp.App app2) {
            String packageName1 = app1.getPackageName();
            String packageName2 = app2.getPackageName();
            String name1 = app1.getName().toString();
            String name2 = app2.getName().toString();

            if("empty.rocketvpn.launcher".equals(packageName1)) {
                return 1;
            }
            if("empty.rocketvpn.launcher".equals(packageName2)) {
                return -1;
            }

            // String.compareTo is case-sensitive, so "Zoom" sorts before "apple" because uppercase
            // letters have lower char codes.
            return name1.compareTo(name2);
        }
    };

    /**
     * Orders apps by ascending stored position. Equal positions return 0, and Collections.sort is
     * stable, so such apps keep their existing relative order.
     */
    private static Comparator<LauncherApp.App> positionComparator = new Comparator<LauncherApp.App>() {
        @Override
        public final int compare(LauncherApp.App app1, LauncherApp.App app2) {
            int position1 = app1.getPosition();
            int position2 = app2.getPosition();

            if(position1 > position2) {
                return 1;
            }
            else if(position1 < position2) {
                return -1;
            }
            else {
                return 0;
            }
        }
    };

    /**
     * Non-static, so it reads the adapter's type, apps and listener directly. It looks up the
     * row's views once per holder.
     */
    public class AppsHolder extends RecyclerView.ViewHolder {

        public View parentView;

        public View root;

        public TextView appName;
        public TextView appFlag;
        public ImageView appIcon;
        public ImageView appSelectedCheck;
        public ViewGroup appSelected;

        public AppsHolder(View view) {
            super(view);

            this.parentView = view;

            root = view.findViewById(R.id.launcher_apps_item_root);

            appName = (TextView) view.findViewById(R.id.app_title);
            appFlag = (TextView) view.findViewById(R.id.app_flag);
            appIcon = (ImageView) view.findViewById(R.id.app_img);
            appSelectedCheck = (ImageView) view.findViewById(R.id.app_selected_check);
            appSelected = (ViewGroup) view.findViewById(R.id.app_selected);

            parentView.setClickable(true);

            // Only ALL rows get the vertical padding. itemPadding is already set, because the
            // constructor runs before any holder is created.
            if (type == AdapterType.ALL) {
                parentView.setPadding(0, itemPadding, 0, itemPadding);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it follows the row as it is now laid out.
                    int position = getLayoutPosition();
                    LauncherApp.App app = apps.get(position);
                    listener.onAppClick(AppsAdapter.this, app, position, clickedView);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View clickedView) {
                    int position = getLayoutPosition();
                    listener.onAppLongClick(AppsAdapter.this, apps.get(getLayoutPosition()), position, clickedView);
                    // Returning true consumes the long press, so no ordinary click is sent after
                    // it.
                    return true;
                }
            });
        }


    }

    public AdapterType getType() {
        return type;
    }

    public enum AdapterType {
        HOME,
        ALL;
    }
    public interface SelectAppListener {
        void onAppClick(AppsAdapter adapter, LauncherApp.App app, int position, View view);

        void onAppLongClick(AppsAdapter adapter, LauncherApp.App app, int position, View view);

        LauncherApp.App getSelected();
    }

    /**
     * Sorting happens before any bind, so every position handed to the listener refers to the
     * sorted order.
     */
    public AppsAdapter(Context context, SelectAppListener listener, List<LauncherApp.App> apps, AdapterType type) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.apps = apps;

        if (this.type == AdapterType.HOME) {
            Collections.sort(this.apps, positionComparator);
        } else {
            Collections.sort(this.apps, nameComparator);
        }

        // Converts 5 dp to pixels with the application's display metrics; the int cast truncates,
        // e.g. 5 dp at density 1.5 gives 7.5 and then 7.
        itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                RocketVPNApplication.getAppContext().getResources().getDisplayMetrics());

    }

    @Override
    public AppsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root of launcher_apps_item to be a LinearLayout. Passing parent
        // with attachToRoot false applies the parent's layout params without adding the view.
        LinearLayout view = (LinearLayout)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.launcher_apps_item, parent, false);

        return new AppsHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsHolder holder, int position) {

        final View view = holder.root;

        final LauncherApp.App app = apps.get(position);

        holder.appName.setText(app.getName());
        holder.appIcon.setImageDrawable(app.getIcon());

        // Selection is judged with equals against the listener's current choice at bind time.
        // After that choice changes, the affected rows only update once they are rebound, e.g.
        // through notifySelection.
        if (listener.getSelected() != null && listener.getSelected().equals(app)) {
            holder.appSelected.setBackgroundResource(R.drawable.launcher_app_selected);
            holder.appSelectedCheck.setVisibility(View.VISIBLE);
        } else {
            holder.appSelected.setBackgroundResource(0);
            holder.appSelectedCheck.setVisibility(View.GONE);
        }

        // The name colour is reset on each bind because holders are reused, and the dimmed colour
        // set below for HOME rows without a flag would otherwise stay on a reused row.
        holder.appName.setTextColor(context.getResources().getColor(R.color.rocketvpn_grey_medium));

        // Only HOME rows for apps other than the special package show a flag. The special row and
        // all ALL rows hide it with GONE.
        if (type == AdapterType.HOME && !app.getPackageName().equals("empty.rocketvpn.launcher")){
            // INVISIBLE for the N/A code keeps the flag's space, so the name stays in the same
            // place as in flagged rows.
            if ("N/A".equals(app.getCountryCode())) {
                holder.appFlag.setVisibility(View.INVISIBLE);
            } else {
                holder.appFlag.setVisibility(View.VISIBLE);
            }
            // A code found in sFlags shows its image with no text. An unknown code shows the code
            // itself on a placeholder background.
            Integer flagResource = VPNManager.sFlags.get(app.getCountryCode());

            if(flagResource != null) {
                holder.appFlag.setText("");
                holder.appFlag.setBackgroundResource(flagResource);
            } else {
                holder.appFlag.setText(app.getCountryCode());
                holder.appFlag.setBackgroundResource(R.drawable.ic_flag_placeholder);
            }
        } else {
            holder.appFlag.setVisibility(View.GONE);
            if (type == AdapterType.HOME) {
                holder.appName.setTextColor(context.getResources().getColor(R.color.rocketvpn_grey_medium_op60));
            }
        }

        // animate
        if (type != AdapterType.HOME && position > lastAnimatedPosition) {
            // Runs only in ALL mode, and only for a position past every one already animated, so
            // rows scrolled back into view appear without the slide.
            Animation a = AnimationUtils.loadAnimation(context, R.anim.recycler_slide_in);
            view.startAnimation(a);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(AppsAdapter.AppsHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the row's animation when it leaves the window, so a running slide-in does not
        // carry over to the recycled view.
        holder.itemView.clearAnimation();
    }

    /**
     * Refreshes the previously noted row and then the new one. Binding reads listener.getSelected
     * rather than selectedPosition, so the listener's choice has to be updated before this call.
     */
    public void notifySelection(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public LauncherApp.App getItem(int position) {
        return apps.get(position);
    }

}
