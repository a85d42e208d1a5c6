/*
 * A status card view with three lines of text, each with a left icon: whether the connection is
 * secured, whether data is encrypted, and the user's location. Every constructor inflates the
 * layout and caches the three text views, so setVPN and the location setters can only run after
 * construction. setVPN stores the VPN state and rewrites all three lines. updateLocationText then
 * picks the virtual location, the actual location or a resolving message from that state.
 * setActualLocation refreshes the text itself, while setVirtualLocation only stores the name until
 * the next refresh.
 */
package com.ixravel.rocketvpn.customviews.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.MapLocation;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

public class StatusCard extends LinearLayout {
    
    private TextView secureConnectionText;
    
    private TextView dataEncryptionText;
    
    private TextView locationText;
    
    private boolean vpnEnabled;
    
    /**
     * Empty means the actual location is not known yet, and updateLocationText then shows the
     * resolving message in its place while the VPN is off.
     */
    private String actualLocation = "";
    
    private String virtualLocation = "";
    
    public StatusCard(Context context) {
        super(context);
        
        initViews();
    }
    
    public StatusCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews();
    }
    
    public StatusCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initViews();
    }
    
    /**
     * Inflates the layout with this view as parent, then looks up the three text views in it. The
     * lookups would find nothing if they ran before the inflate.
     */
    private void initViews() {
        inflate(getContext(), R.layout.customview_status, this);
        
        secureConnectionText = (TextView) findViewById(R.id.customview_status_txtSecureConnection);
        dataEncryptionText = (TextView) findViewById(R.id.customview_status_txtDataEncryption);
        locationText = (TextView) findViewById(R.id.customview_status_txtLocation);
    }
    
    public void setVPN(boolean vpnEnabled) {
        this.vpnEnabled = vpnEnabled;
        
        secureConnectionText.setText(getContext().getResources().getString(vpnEnabled ? 
        		R.string.status_connection_secured : R.string.status_connection_not_secured));
        // The drawable goes on the left; each 0 leaves that side (top, right, bottom) without a
        // drawable.
        secureConnectionText.setCompoundDrawablesWithIntrinsicBounds(vpnEnabled ? 
        		R.drawable.ic_secure_on : R.drawable.ic_secure_off, 0, 0, 0);
        
        dataEncryptionText.setText(getContext().getResources().getString(vpnEnabled ? 
        		R.string.status_data_encrypted : R.string.status_data_not_encrypted));
        dataEncryptionText.setCompoundDrawablesWithIntrinsicBounds(vpnEnabled ? 
        		R.drawable.ic_encrypted_on : R.drawable.ic_encrypted_off, 0, 0, 0);
        
        updateLocationText();
    }
    
    private void updateLocationText() {
        locationText.setCompoundDrawablesWithIntrinsicBounds(vpnEnabled ? 
        		R.drawable.ic_location_on : R.drawable.ic_location_off, 0, 0, 0);
        
        // For example, with the VPN off and actualLocation "Paris, France", the text is the
        // actual-location prefix followed by "Paris, France". With the VPN on it uses
        // virtualLocation, which is still empty if setVirtualLocation was never called.
        String textToDisplay;
        if (vpnEnabled) {
            textToDisplay = getContext().getResources().getString(R.string.status_your_virtual_location_is) + virtualLocation;
        } else if (!actualLocation.equals("")) {
            textToDisplay = getContext().getResources().getString(R.string.status_your_actual_location_is) + actualLocation;
        } else {
            textToDisplay = getContext().getResources().getString(R.string.status_resolving_your_location);
        }

        locationText.setText(textToDisplay);
    }
    
    /**
     * Needs both city and country non-empty, giving "City, Country". Otherwise, with the VPN off,
     * the text says the location is not available, and actualLocation keeps its previous value.
     */
    public void setActualLocation(MapLocation location) {
        if (location != null && location.getCity() != null && !location.getCity().isEmpty()
                && location.getCountry() != null && !location.getCountry().isEmpty()) {
            actualLocation = location.getCity() + ", " + location.getCountry();
            updateLocationText();
        } else if (!vpnEnabled) {
            // With the VPN on, invalid input leaves the shown virtual location text unchanged.
            locationText.setText(R.string.location_not_available);
        }
    }
    
    public void setVirtualLocation(ServerItem serverItem) {
        // Only stores the name; the text changes at the next setVPN call or the next valid
        // setActualLocation call.
        this.virtualLocation = VPNManager.getCountryName(serverItem);
    }
    
}
