/*
 * Lists VPN server locations in a RecyclerView, each row with a flag, a country name and a check
 * mark on the selected one, and slides each row in the first time it appears while scrolling down.
 * A row counts as selected when it matches the country given at construction or the item the
 * listener returns from getSelected, and binding such a row records its position in
 * selectedPosition. notifySelection uses that recorded position to rebind the old and new rows. A
 * row tap clears the construction country and passes the item and its layout position to the
 * listener.
 */
package com.ixravel.rocketvpn.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class LauncherLocationsAdapter extends RecyclerView.Adapter<LauncherLocationsAdapter.ViewHolder> {

    private int selectedPosition = -1;
    private List<ServerItem> items;
    private LauncherLocationListener listener;
    /**
     * This is the highest position animated so far, and rows at or below it bind without the
     * slide-in.
     */
    private int animatedPosition = -1;
    /**
     * Holds the country code from the three-argument constructor, which is compared with
     * getCountry on each bind, and it is cleared on the first row tap.
     */
    private String selectedCountry;

    public LauncherLocationsAdapter(LauncherLocationListener listener, List<ServerItem> items) {
        this.items = items;
        this.listener = listener;
        this.selectedCountry = null;
    }

    public LauncherLocationsAdapter(LauncherLocationListener listener, List<ServerItem> items, String country) {
        this.items = items;
        this.listener = listener;
        this.selectedCountry = country;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.launcher_location_item, parent, false);
        return new ViewHolder(this,view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerItem serverItem = items.get(position);
        // sFlags maps a country code to a drawable id, and with no entry the placeholder flag is
        // shown with the country code written on it.
        Integer res = VPNManager.sFlags.get(serverItem.getCountry());
        if(res != null){
            holder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(res));
            holder.mCountryFlag.setText("");
        }else{
            holder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
            holder.mCountryFlag.setText(serverItem.getCountry());
        }
        String name = VPNManager.getCountryName(serverItem);
        holder.mCountryName.setText(name);

        // Because && binds tighter than ||, either test alone selects the row: the construction
        // country matching, or the item equal to listener.getSelected().
        if(selectedCountry != null && selectedCountry.equals(serverItem.getCountry())
                || (listener.getSelected() != null && serverItem.equals(listener.getSelected()))){
            holder.mCountrySelected.setVisibility(View.VISIBLE);
            // selectedPosition is set only when a selected row is bound and is not reset in the
            // else branch, so it keeps the last selected row that was bound.
            selectedPosition = position;
        }else{
            holder.mCountrySelected.setVisibility(View.GONE);
        }

        View container = holder.mParentView;
        // For example, after rows 0 to 5 have shown, animatedPosition is 5, so binding row 3 again
        // skips the animation while binding row 6 plays it and raises the value to 6.
        if(position > animatedPosition){
            Animation a = AnimationUtils.loadAnimation(RocketVPNApplication.getAppContext(), R.anim.recycler_slide_in);
            container.startAnimation(a);
            animatedPosition = position;
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds the previously recorded row and then the row at pos so both redraw, but which row
     * gets the check mark is still decided in onBindViewHolder from selectedCountry and
     * getSelected.
     */
    public void notifySelection(int pos){
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public WeakReference<LauncherLocationsAdapter> refAdapter;
        public TextView mCountryFlag;
        public TextView mCountryName;
        public ImageView mCountrySelected;
        public View mParentView;

        public ViewHolder(LauncherLocationsAdapter adapter,View view) {
            super(view);
            this.refAdapter = new WeakReference<>(adapter);
            mParentView = view;
            mCountryFlag = (TextView) view.findViewById(R.id.country_flag);
            mCountryName = (TextView) view.findViewById(R.id.country_name);
            mCountrySelected = (ImageView) view.findViewById(R.id.location_selected);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LauncherLocationsAdapter a = refAdapter.get();
                    if(a != null) {
                        // Clearing the country first means the listener's getSelected alone
                        // decides the check mark on later binds.
                        a.selectedCountry = null;
                        if(a.listener != null) {
                            // getLayoutPosition is the position as last laid out, and it is used
                            // directly as the index into items.
                            int p = getLayoutPosition();
                            ServerItem item = a.items.get(p);
                            a.listener.onLauncherLocationClick(item,p);
                        }
                    }
                }
            });
        }
    }
    public interface LauncherLocationListener {
        void onLauncherLocationClick(ServerItem item, int position);
        /**
         * It is read on every bind to place the check mark, and a null result means the listener
         * selects no item.
         */
        ServerItem getSelected();
    }
}
