/*
 * Lists VPN servers by country in a RecyclerView, each row showing a flag from VPNManager.sFlags
 * or a placeholder with the country code. A row is marked when its country equals selectedServer's
 * country, and binding that row also records its position for notifySelection. Clicks go through a
 * holder that keeps only a weak reference to the adapter, then to BrowserLocationListener with the
 * server and its layout position. Each position slides in the first time it is bound.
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

public class BrowserLocationsAdapter extends RecyclerView.Adapter<BrowserLocationsAdapter.ViewHolder>{

    private List<ServerItem> servers;
    private BrowserLocationListener listener;
    /**
     * Compared by country code only, so every server of that country shows the mark.
     */
    private ServerItem selectedServer;
    /**
     * Set both by notifySelection and by binding a matching row. Before that row has been bound it
     * stays at -1.
     */
    private int selectedPosition = -1;
    private int lastAnimatedPosition = -1;

    public interface BrowserLocationListener {
        void onBrowserLocationClick(ServerItem server, int pos);
        ServerItem getSelected();
    }

    /**
     * Without a selected server, no row is marked until notifySelection is called.
     */
    public BrowserLocationsAdapter(BrowserLocationListener listener, List<ServerItem> servers) {
            this.servers = servers;
            this.listener = listener;
    }

    public BrowserLocationsAdapter(BrowserLocationListener listener, List<ServerItem> servers, ServerItem selectedServer) {
            this.servers = servers;
            this.listener = listener;
        this.selectedServer = selectedServer;
    }

    /**
     * Static, holding the adapter through a weak reference, so the holder by itself does not keep
     * the adapter alive.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public WeakReference<BrowserLocationsAdapter> refAdapter;
        public View mParentView;
        public TextView mCountryFlag;
        public TextView mCountryName;
        public TextView mCityName;
        public ImageView mCountrySelected;

        public ViewHolder(BrowserLocationsAdapter adapter, View view) {
            super(view);
            refAdapter = new WeakReference<>(adapter);
            mParentView = view;
            mCountryFlag = (TextView) mParentView.findViewById(R.id.country_flag);
            mCountryName = (TextView) mParentView.findViewById(R.id.country_name);
            mCityName = (TextView) mParentView.findViewById(R.id.city_name);
            mCountrySelected = (ImageView) mParentView.findViewById(R.id.location_selected);

            mParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLocationsAdapter adapter = refAdapter.get();
                    // Drops the click if the adapter has been collected or was given a null
                    // listener.
                    if (adapter == null || adapter.listener == null) {
                        return;
                    }
                    int position = getLayoutPosition();
                    ServerItem server = adapter.servers.get(position);
                    adapter.listener.onBrowserLocationClick(server, position);
                }
            });

        }
    }

    @Override
    public BrowserLocationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browser_location_item, parent, false);

        return new ViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(BrowserLocationsAdapter.ViewHolder viewHolder, int position) {
        ServerItem sItem = servers.get(position);

        // The country code is the key; a code missing from sFlags gives null, which leads to the
        // text fallback below.
        Integer  flagResource = VPNManager.sFlags.get(sItem.getCountry());
        if(flagResource != null){
            viewHolder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(flagResource));
            // The text is cleared because a reused holder may still show a code left from an
            // unknown country.
            viewHolder.mCountryFlag.setText("");
        }
        else {
            viewHolder.mCountryFlag.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
            viewHolder.mCountryFlag.setText(sItem.getCountry());
        }
        viewHolder.mCityName.setText(VPNManager.getCountryName(sItem));
        viewHolder.mCountryName.setText(VPNManager.getCountryName(sItem));

        // A match also stores this position, so the next notifySelection refreshes this row and
        // clears its mark.
        if(selectedServer != null && selectedServer.getCountry().equals(sItem.getCountry())){
            viewHolder.mCountrySelected.setVisibility(View.VISIBLE);
            selectedPosition = position;
        }
        else
            viewHolder.mCountrySelected.setVisibility(View.GONE);


        // animate
        final View view = viewHolder.mParentView;
        // lastAnimatedPosition only grows, so each position slides in at most once for this
        // adapter.
        if (position > lastAnimatedPosition) {
            Animation a = AnimationUtils.loadAnimation(RocketVPNApplication.getAppContext(), R.anim.recycler_slide_in);
            view.startAnimation(a);
            lastAnimatedPosition = position;
        }

    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Refreshes the old row, moves the mark to the server at position, then refreshes that row;
     * e.g. going from 2 to 5 redraws rows 2 and 5.
     */
    public void notifySelection(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        selectedServer = servers.get(position);
        notifyItemChanged(selectedPosition);
    }

}
