/*
 * Shows VPN server locations in a RecyclerView, each row with a flag, an optional country name and
 * a status marker for rows matching the current VPN server's country. The marker is a loading
 * spinner while the listener reports isConnecting() and a check mark otherwise, and all other rows
 * show neither. A row tap passes the item and its adapter position to the QuickLocationListener.
 * The ViewHolder is an inner class, so its click handler reads items and listener straight from
 * the adapter.
 */
package com.ixravel.rocketvpn.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.List;

public class QuickLocationsAdapter extends RecyclerView.Adapter<QuickLocationsAdapter.ViewHolder>{
    /**
     * It is read only by notifySelection, to know which row to rebind, and
     * setCurrentPositionSelected changes it without any rebind.
     */
    private int selectedPosition = -1;
    private List<ServerItem> items;
    private QuickLocationListener listener;

    public QuickLocationsAdapter(QuickLocationListener listener, List<ServerItem> items) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public QuickLocationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_location_item, parent, false);
        return new QuickLocationsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuickLocationsAdapter.ViewHolder holder, int position) {
        ServerItem serverItem = items.get(position);
        // sFlags maps a country code to a drawable id, and with no entry the placeholder flag
        // shows the country code as text.
        Integer res = VPNManager.sFlags.get(serverItem.getCountry());
        if(res != null){
            holder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(res));
            holder.mCountryFlag.setText("");
        }else{
            holder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
            holder.mCountryFlag.setText(serverItem.getCountry());
        }
        String name = VPNManager.getCountryName(serverItem);
        // An empty name hides the view and clears its text, so a recycled holder keeps nothing
        // from a previous row.
        if(!"".equals(name)) {
            holder.mCountryName.setVisibility(View.VISIBLE);
            holder.mCountryName.setText(name);
        }
        else {
            holder.mCountryName.setVisibility(View.GONE);
            holder.mCountryName.setText("");
        }
        // With no current server, every row shows neither marker, and since the test compares
        // countries, all rows of that country get the marker.
        if(VPNManager.getCurrentServer() != null && serverItem.getCountry().equals(VPNManager.getCurrentServer().getCountry())) {
            // In every branch one marker is made visible and the other GONE, so a recycled holder
            // never shows both.
            if(listener != null && listener.isConnecting()) {
                holder.mLoadingSpinner.setVisibility(View.VISIBLE);
                holder.mCountrySelected.setVisibility(View.GONE);
            }
            else {
                holder.mCountrySelected.setVisibility(View.VISIBLE);
                holder.mLoadingSpinner.setVisibility(View.GONE);
            }
        } else {
            holder.mCountrySelected.setVisibility(View.GONE);
            holder.mLoadingSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so the owner's
     * reference sees the new items, and no notify call is made here.
     */
    public void addAll(List<ServerItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Rebinds the old row and the new one, but whether either shows a marker is still decided in
     * onBindViewHolder from the current server and isConnecting, not from pos.
     */
    public void notifySelection(int pos){
        notifyItemChanged(selectedPosition);
        selectedPosition = pos;
        notifyItemChanged(selectedPosition);
    }

    /**
     * As a non-static inner class, the holder's handler uses the adapter's items and listener
     * directly rather than through a weak reference.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mCountryFlag;
        public TextView mCountryName;
        public ImageView mCountrySelected;
        public ProgressBar mLoadingSpinner;

        public ViewHolder(View view) {
            super(view);
            mCountryFlag = (TextView) view.findViewById(R.id.spinner_location_item_country_flag);
            mCountryName = (TextView) view.findViewById(R.id.spinner_location_item_country_name);
            mCountrySelected = (ImageView) view.findViewById(R.id.spinner_location_item_country_selected);
            mLoadingSpinner = (ProgressBar) view.findViewById(R.id.spinner_location_item_spinner_loading);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // getAdapterPosition is NO_POSITION while a list change waits for layout,
                        // and the tap is then ignored instead of using a stale index.
                        int p = getAdapterPosition();
                        if(listener != null && p != RecyclerView.NO_POSITION) {
                            ServerItem item = items.get(p);
                            listener.onQuickLocationClick(item,p);
                        }
                }
            });
        }
    }

    /**
     * Only stores pos and triggers no rebind, so no marker changes until rows are bound again.
     */
    public void setCurrentPositionSelected(int pos) {
        selectedPosition = pos;
    }

    public interface QuickLocationListener {
        void onQuickLocationClick(ServerItem item, int position);
        /**
         * It is read for the current server's rows on each bind, and true shows the spinner in
         * place of the check mark.
         */
        boolean isConnecting();
    }
}
