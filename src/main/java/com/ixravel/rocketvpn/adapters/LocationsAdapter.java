/*
 * Feeds server locations to a list widget through BaseAdapter, reusing row views by keeping a
 * RowHolder in each view's tag. Each row shows the country name when it is non-empty, a flag
 * drawable or a placeholder bearing the country code, and a check mark when its country equals the
 * country of VPNManager.getCurrentServer(). setItems swaps in a whole new list and asks the widget
 * to redraw.
 */
package com.ixravel.rocketvpn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;
import java.util.List;

public class LocationsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ServerItem> items;
    private boolean showSelection;

    public LocationsAdapter(Context context, List<ServerItem> items, boolean showSelection) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showSelection = showSelection;
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public ServerItem getItem(int i) {
        return items.get(i);
    }

    public void setItems(ArrayList<ServerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id names a different item after setItems.
        return i;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder rowHolder;
        // A fresh row looks up its views once, while a recycled row reuses the holder stored in
        // its tag at the end of this method.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_locations_row, parent, false);
            rowHolder = new RowHolder();
            rowHolder.flagView = (TextView)convertView
                    .findViewById(R.id.activity_locations_row_country_flag);
            rowHolder.nameView = (TextView)convertView
                    .findViewById(R.id.activity_locations_row_txtCountry);
            rowHolder.checkView = (ImageView)convertView
                    .findViewById(R.id.activity_locations_row_checkMark);
        }else{
            rowHolder = (RowHolder) convertView.getTag();
        }
        ServerItem entry = getItem(position);
        String name = VPNManager.getCountryName(entry);
        // An empty name hides the name view, and clearing its text too keeps a recycled row from
        // holding a previous name.
        if(!"".equals(name)) {
            rowHolder.nameView.setVisibility(View.VISIBLE);
            rowHolder.nameView.setText(name);
        }
        else {
            rowHolder.nameView.setVisibility(View.GONE);
            rowHolder.nameView.setText("");
        }

        // sFlags maps a country code to a drawable id, and with no entry the placeholder is drawn
        // with the country code as its text.
        Integer res = VPNManager.sFlags.get(entry.getCountry());
        if(res != null){
            rowHolder.flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(res));
            rowHolder.flagView.setText("");
        }else{
            rowHolder.flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources().getDrawable(R.drawable.ic_flag_placeholder));
            rowHolder.flagView.setText(entry.getCountry());
        }

        // The comparison is by country, so every row sharing the current server's country gets the
        // check mark, not only the exact server.
        if(entry.getCountry().equals(VPNManager.getCurrentServer().getCountry())){
            rowHolder.checkView.setVisibility(View.VISIBLE);
        }else{
            rowHolder.checkView.setVisibility(View.GONE);
        }

        // Setting the tag on each call is what lets the recycled-view branch above read the holder
        // back.
        convertView.setTag(rowHolder);
        return convertView;
    }
    final class RowHolder {
        TextView flagView, nameView;
        ImageView checkView;
    }
}
