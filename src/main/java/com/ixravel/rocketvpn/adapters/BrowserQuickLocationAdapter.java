/*
 * Shows a short list of servers by country in a RecyclerView. Each row has a flag, or a
 * placeholder carrying the country code, and a check mark whenever its country equals the country
 * of VPNManager's current server. Row clicks go straight to the listener with the server and its
 * layout position. addAll replaces the list contents but makes no notify call, so rows on screen
 * change only once the adapter is notified.
 */
package com.ixravel.rocketvpn.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BrowserQuickLocationAdapter extends RecyclerView.Adapter<BrowserQuickLocationAdapter.ViewHolder> {
    private BrowserQuickLocationItemListener listener;

    private List<ServerItem> servers;
    private int selectedPosition = -1;


    public interface BrowserQuickLocationItemListener {
        void onBrowserQuickLocationItemClick(ServerItem server, int pos);
    }

    /**
     * Inner class, so its click handler reads the adapter's listener and servers directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mParentView;
        public WeakReference<BrowserQuickLocationAdapter> refAdapter;
        private TextView flagView;
        private TextView nameView;
        private ImageView selectedView;

        public ViewHolder(BrowserQuickLocationAdapter adapter, View view) {
            super(view);
            refAdapter = new WeakReference<>(adapter);
            mParentView = view;
            flagView = (TextView) mParentView.findViewById(R.id.browser_quick_location_item_imgCountryFlag);
            nameView = (TextView) mParentView.findViewById(R.id.browser_quick_location_item_txtCountryName);
            selectedView = (ImageView) mParentView.findViewById(R.id.browser_quick_location_item_imgSelected);

            mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, clicks do nothing.
                    if(listener != null){
                        int position = getLayoutPosition();
                        ServerItem server = servers.get(position);
                        listener.onBrowserQuickLocationItemClick(server, position);
                    }
                }
            });
        }
    }

    /**
     * Keeps the given list itself, so addAll clears and refills the caller's list as well.
     */
    public BrowserQuickLocationAdapter(BrowserQuickLocationItemListener listener, ArrayList<ServerItem> servers) {
        this.servers = servers;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browser_quick_location_item, parent, false);
        return new ViewHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public void addAll(List<ServerItem> servers) {
        // Clears first and then copies, so the result holds only the new servers, in their given
        // order.
        this.servers.clear();
        this.servers.addAll(servers);
    }

    public void setCurrentPositionSelected(int position){
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServerItem sItem = servers.get(position);
        // A known country code uses its flag image with empty text; an unknown code is shown as
        // text on the placeholder background.
        Integer flagResource = VPNManager.sFlags.get(sItem.getCountry());
        if(flagResource != null) {
            holder.flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(flagResource));
            holder.flagView.setText("");
        }
        else{
            holder.flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
            holder.flagView.setText(sItem.getCountry());
        }
        String countryName = VPNManager.getCountryName(sItem);
        holder.nameView.setText(countryName);

        // The mark comes from VPNManager's current server on every bind, not from a stored
        // position, so all rows that share that country show it.
        if(sItem.getCountry().equals(VPNManager.getCurrentServer().getCountry())){
            holder.selectedView.setVisibility(View.VISIBLE);
        }
        else{
            holder.selectedView.setVisibility(View.GONE);
        }

    }
}
