/*
 * Shows saved favourites as rows with a title, a URL and an icon that Glide loads from a file in
 * the app's files folder named by Security.md5 of the URL. Taps on the info area open a favourite
 * and taps on the delete icon ask to remove it, both through FavoriteListener. updateDeleteStatus
 * only changes a flag, so rows already bound keep their delete icon state until they are rebound.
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
import com.ixravel.rocketvpn.entities.Favorite;
import com.ixravel.rocketvpn.utils.Security;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.ViewHolder> {

    private ArrayList<Favorite> favorites;
    private FavoriteListener listener;
    /**
     * When true, every row bound shows its delete icon.
     */
    private boolean deleteMode = false;

    public interface FavoriteListener {
        void onFavoriteItemClicked(Favorite fav);
        void onFavoriteDeleteClicked(Favorite fav);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public WeakReference<FavoriteAdapter> refAdapter;
        private TextView titleView;
        private LinearLayout infoLayout;
        private TextView urlView;
        private ImageView iconView;
        private ImageView deleteView;

        public ViewHolder(FavoriteAdapter adapter, View view) {
            super(view);
            refAdapter = new WeakReference<>(adapter);
            titleView = (TextView) view.findViewById(R.id.browser_favorite_item_txtTitle);
            infoLayout = (LinearLayout) view.findViewById(R.id.browser_favorite_info);
            urlView = (TextView) view.findViewById(R.id.browser_favorite_item_txtUrl);
            iconView = (ImageView) view.findViewById(R.id.browser_favorite_item_imgFavIcon);
            deleteView = (ImageView) view.findViewById(R.id.browser_favorite_item_imgFavDelete);

            // Only the info area opens the favourite; the delete icon has its own handler. Both
            // skip the click if the adapter is gone or has no listener, or while a change of the
            // list waits for the next layout.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteAdapter adapter = refAdapter.get();
                    int position = getAdapterPosition();
                    if(adapter == null || adapter.listener == null || position == RecyclerView.NO_POSITION){
                        return;
                    }
                    Favorite fav = adapter.favorites.get(position);
                    adapter.listener.onFavoriteItemClicked(fav);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteAdapter adapter = refAdapter.get();
                    int position = getAdapterPosition();
                    if(adapter == null || adapter.listener == null || position == RecyclerView.NO_POSITION){
                        return;
                    }
                    Favorite fav = adapter.favorites.get(position);
                    adapter.listener.onFavoriteDeleteClicked(fav);
                }
            });

        }
    }

    /**
     * The given list is kept, not copied, so the caller's changes show once the adapter is
     * notified. With stable ids off, RecyclerView tracks rows by position only.
     */
    public FavoriteAdapter(FavoriteListener listener, ArrayList<Favorite> favorites) {
        this.favorites = favorites;
        this.listener = listener;
        setHasStableIds(false);
    }

    @Override
    public FavoriteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browser_favorite_item, parent, false);
        return new ViewHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    public void updateDeleteStatus(boolean deleteMode){
        this.deleteMode = deleteMode;
    }

    @Override
    public void onBindViewHolder(FavoriteAdapter.ViewHolder holder, int position) {
        Favorite fav = favorites.get(position);
        // The holder view's context supplies both the files folder and the Glide request.
        Context ctx = holder.iconView.getContext();

        holder.titleView.setText(fav.getTitle());
        holder.urlView.setText(fav.getUrl());
        // Set on every bind because holders are reused between rows in and out of delete mode.
        if(deleteMode){
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        else{
            holder.deleteView.setVisibility(View.GONE);
        }
        // The path is the files folder, a slash and the hash of the URL, so two favourites with
        // the same URL share one icon file.
        File storeIcon = new File(ctx.getFilesDir()+"/"+ Security.md5(fav.getUrl()));
        // The placeholder shows while the file loads. Calling into on a reused view replaces its
        // earlier request, so an old icon does not land on the new row.
        Glide.with(ctx).load(storeIcon).placeholder(R.drawable.ic_rocket_browser_favicon_placeholder).into(holder.iconView);
    }

}
