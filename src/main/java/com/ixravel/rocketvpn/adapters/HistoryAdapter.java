/*
 * Shows browser history entries in a RecyclerView, one row per History with its title, URL and a
 * favicon that Glide loads from the app's files directory. A tap on a row's info area or its
 * delete icon is passed to a HistoryListener, together with the entry at the row's current adapter
 * position. The delete flag set by updateDeleteStatus shows or hides the delete icon only when a
 * row is next bound, and the method itself requests no rebind.
 */
package com.ixravel.rocketvpn.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.History;
import com.ixravel.rocketvpn.utils.Security;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>{
    /**
     * The list is held by reference, not copied, so changes the owner makes show up here once the
     * adapter is notified.
     */
    private ArrayList<History> histories;
    private HistoryListener listener;
    /**
     * When true, each row bound from then on shows its delete icon, while rows already on screen
     * keep their old state until they are rebound.
     */
    private boolean deleteMode = false;

    public HistoryAdapter(HistoryListener listener, ArrayList<History> histories) {
        this.histories = histories;
        this.listener = listener;
        // Rows are identified by position rather than by id, and getItemId is not overridden.
        setHasStableIds(false);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browser_history_item, parent, false);
        // The holder is given the adapter so its click handlers can reach the list and the
        // listener.
        return new ViewHolder(this,itemView);
    }
    @Override
    public int getItemCount() {
        return histories.size();
    }

    public void updateDeleteStatus(boolean mode) {
        this.deleteMode = mode;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        History entry = histories.get(position);
        Context context = holder.favIcon.getContext();
        holder.titleView.setText(entry.getTitle());
        holder.urlView.setText(entry.getUrl());
        if(deleteMode){
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }else{
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // The favicon file is named by Security.md5 of the entry's URL inside getFilesDir, and the
        // placeholder drawable is shown while it loads.
        File favicon = new File(context.getFilesDir() + "/" + Security.md5(entry.getUrl()));
        Glide.with(context).load(favicon)
                .placeholder(R.drawable.ic_rocket_browser_favicon_placeholder)
                .into(holder.favIcon);
    }

    public interface HistoryListener{
        void onHistoryItemClicked(History history);
        void onHistoryDeleteClicked(History history);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView,urlView;
        private ImageView favIcon,deleteIcon;
        /**
         * A weak reference keeps a holder retained by the view tree from keeping the adapter
         * alive, and once it is cleared, taps do nothing.
         */
        public WeakReference<HistoryAdapter> refAdapter;
        private LinearLayout infoLayout;
        public ViewHolder(HistoryAdapter adapter,View itemView) {
            super(itemView);
            this.refAdapter = new WeakReference<>(adapter);
            this.titleView = (TextView)itemView.findViewById(R.id.browser_history_item_txtTitle);
            this.infoLayout = (LinearLayout)itemView.findViewById(R.id.browser_history_info);
            this.urlView = (TextView)itemView.findViewById(R.id.browser_history_item_txtUrl);
            this.favIcon = (ImageView)itemView.findViewById(R.id.browser_history_item_imgFavIcon);
            this.deleteIcon = (ImageView)itemView.findViewById(R.id.browser_history_item_imgFavDelete);
            // Opening is bound to the info layout and deleting to the delete icon, so the row has
            // two separate click targets.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryAdapter a = refAdapter.get();
                    // getAdapterPosition is NO_POSITION while a change of the list waits for the
                    // next layout, when the row may no longer show the entry at its old index.
                    int p = getAdapterPosition();
                    if(a != null && a.listener != null && p != RecyclerView.NO_POSITION) {
                        History history = a.histories.get(p);
                        a.listener.onHistoryItemClicked(history);
                    }
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryAdapter a = refAdapter.get();
                    // This is the same NO_POSITION guard as the open click, so a delete tap made
                    // during a pending list change is ignored rather than removing whatever entry
                    // now sits at the old index.
                    int p = getAdapterPosition();
                    if(a != null && a.listener != null && p != RecyclerView.NO_POSITION) {
                        History history = a.histories.get(p);
                        a.listener.onHistoryDeleteClicked(history);
                    }
                }
            });
        }
    }
}
