/*
 * Builds the browser card. It inflates its layout, shows the flag of the current VPN server's
 * country, and forwards taps on favorites, the URL box, the location and history to the hosting
 * activity. When no server is current yet, it asks the VPN manager for the server list and shows
 * the first item's flag once that list loads. refreshBrowserCard redraws the flag after the server
 * changes. Taps are ignored until setListener has been called.
 */
package com.ixravel.rocketvpn.customviews.cards;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

import java.util.ArrayList;

public class BrowserCard extends LinearLayout {

    public static final String GTM_ID = "browser";
    private TextView favoritesView;
    private TextView historyView;
    private RelativeLayout urlContainer;
    private iBrowserView listener;
    private TextView flagView;
    private RelativeLayout locationContainer;

    /**
     * The activity must implement iBrowserView; any other activity makes this cast throw
     * ClassCastException.
     */
    public void setListener(Activity activity) {
        listener = (iBrowserView) activity;
    }

    public BrowserCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BrowserCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrowserCard(Context context) {
        super(context);
        initViews();

    }

    /**
     * All three constructors run this after the superclass setup, so every field below is set
     * before any public method can be called.
     */
    private void initViews() {

        inflate(getContext(), R.layout.customview_browser, this);
        this.setBackgroundResource(R.drawable.img_card);

        favoritesView = (TextView) findViewById(R.id.customview_browser_txtFavorites);
        urlContainer = (RelativeLayout) findViewById(R.id.customview_browser_url_container);
        flagView = (TextView) findViewById(R.id.customview_browser_txtFlag);
        historyView = (TextView) findViewById(R.id.customview_browser_txtHistory);

        locationContainer = (RelativeLayout) findViewById(R.id.customview_browser_location);

        ServerItem server = VPNManager.getCurrentServer();

        // The flag stays hidden until a country is known, so the card never shows a blank flag. It
        // becomes visible either right below or in the load callback.
        flagView.setVisibility(INVISIBLE);

        if(server != null) {
            Integer flagResource = VPNManager.sFlags.get(server.getCountry());
            flagView.setVisibility(VISIBLE);

            // A country with a flag drawable shows that drawable with no text. Otherwise the
            // placeholder is shown with the country code as its text, e.g. a server whose country
            // has no entry in sFlags shows its code over the placeholder.
            if (flagResource != null) {
                flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources()
                        .getDrawable(flagResource));
                flagView.setText("");
            } else {
                flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_flag_placeholder));
                flagView.setText(server.getCountry());
            }
        } else {
            // With no current server, the first loaded item stands in. An empty list or an error
            // leaves the flag hidden.
            VPNManager.loadServers(false, new VPNManager.onServersLoadedListener() {
                @Override
                public void onServersLoaded(ArrayList<ServerItem> items) {
                    if(items.size() > 0){
                        Integer flagResource = VPNManager.sFlags.get(items.get(0).getCountry());
                        flagView.setVisibility(VISIBLE);
                        if (flagResource != null) {
                            flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources()
                                    .getDrawable(flagResource));
                            flagView.setText("");
                        } else {
                            flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources()
                                    .getDrawable(R.drawable.ic_flag_placeholder));
                            flagView.setText(items.get(0).getCountry());
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });
        }

        favoritesView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBrowserFavoriteClicked();
                }
            }
        });

        // The whole URL area acts as one button; the tapped container is handed on as the anchor
        // view.
        urlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBrowserSearchClicked(view);
                }
            }
        });

        // Both the flag and the location area report the same location tap. Each passes the tapped
        // view, so the host can anchor its UI to it.
        flagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBrowserLocationClicked(view);
                }
            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBrowserLocationClicked(view);
                }
            }
        });

        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBrowserHistoryClicked();
                }
            }
        });
    }

    /**
     * Only the flag's drawable and text are updated; visibility is left as it is. Nothing changes
     * while no server is current.
     */
    public void refreshBrowserCard() {
        ServerItem server = VPNManager.getCurrentServer();

        if(server != null) {
            Integer flagResource = VPNManager.sFlags.get(server.getCountry());
            if (flagResource != null) {
                flagView.setBackgroundResource(flagResource);
                flagView.setText("");
            } else {
                flagView.setBackgroundDrawable(RocketVPNApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_flag_placeholder));
                flagView.setText(server.getCountry());
            }
        }
    }

    public interface iBrowserView {
        void onBrowserFavoriteClicked();

        void onBrowserSearchClicked(View anchorView);

        void onBrowserLocationClicked(View anchorView);

        void onBrowserHistoryClicked();
    }
}
