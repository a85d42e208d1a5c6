/*
 * Fills in a bottom sheet that offers to open an external link through the VPN. updateUi shows the
 * link and the current server's country and flag, loads the site's favicon, and wires three
 * buttons to the listener. The listener set with setListener gets the country code from
 * setCountryCode together with the link. Every child view is looked up by id, so the layout must
 * already be inflated before any setter or updateUi is called.
 */
package com.ixravel.rocketvpn.customviews.bottomsheet;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.VPNManager;
import com.bradaza.caketube.pojo.ServerItem;

public class ExternalUrlBottomSheet extends LinearLayout {

    private static final String TAG = ExternalUrlBottomSheet.class.getSimpleName();

    /**
     * After updateUi this holds the link with a trailing slash, cut down to the site's root when
     * the link has an authority. It starts empty.
     */
    private String url = "";
    /**
     * Sent to onConnectToVpn and stays empty until setCountryCode is called.
     */
    private String countryCode = "";

    private ExternalUrlBottomSheetActionListener listener;

    /**
     * Receives one callback per button, and only when a listener has been set.
     */
    public interface ExternalUrlBottomSheetActionListener {
        void onConnectToVpn(String countryCode, String url);
        void onUpdateServerLocation();
        void onCloseBottomSheet();
    }

    public ExternalUrlBottomSheet(Context context) {
        super(context);
    }

    public ExternalUrlBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExternalUrlBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExternalUrlBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only changes the shown text. The url field and the link sent on connect come from updateUi.
     */
    public void setUrl(String url) {
        TextView tvUrl = (TextView) findViewById(R.id.ext_url_bs_app_name);
        tvUrl.setText(url);
    }

    public void setCountry(String country) {
        TextView tvCountry = (TextView) findViewById(R.id.ext_url_bs_location_country);
        tvCountry.setText(country);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    /**
     * Takes a country code. When sFlags maps it to a drawable, the text is cleared and the flag is
     * drawn. Otherwise the code itself is shown over a placeholder.
     */
    public void setFlag(String flag) {
        TextView flagBtn = (TextView) findViewById(R.id.ext_url_bs_location_flag);
        Integer id = VPNManager.sFlags.get(flag);
        if (id != null) {
            flagBtn.setText("");
            flagBtn.setBackgroundResource(id);
        } else {
            flagBtn.setText(flag);
            flagBtn.setBackgroundResource(R.drawable.ic_flag_placeholder);
        }
    }

    public void updateUi(String url) {
        this.url = url;
        ImageView iconView = (ImageView) findViewById(R.id.ext_url_bs_app_icon);
        TextView tvUrl = (TextView) findViewById(R.id.ext_url_bs_app_name);

        TextView flagBtn = (TextView) findViewById(R.id.ext_url_bs_location_flag);
        TextView tvCountry = (TextView) findViewById(R.id.ext_url_bs_location_country);
        View btnConnect = findViewById(R.id.ext_url_bs_action_connect);
        View btnChangeServerLocation = findViewById(R.id.ext_url_bs_action_change_location);
        View btnCancel = findViewById(R.id.ext_url_bs_action_cancel);

        tvUrl.setText(this.url);

        // The location shown comes from the VPN's current server, not from countryCode.
        ServerItem currentServer = VPNManager.getCurrentServer();
        tvCountry.setText(VPNManager.getCountryName(currentServer));

        // Same flag rule as setFlag, applied to the current server's country.
        Integer id = VPNManager.sFlags.get(currentServer.getCountry());
        if (id != null) {
            flagBtn.setText("");
            flagBtn.setBackgroundResource(id);
        } else {
            flagBtn.setText(currentServer.getCountry());
            flagBtn.setBackgroundResource(R.drawable.ic_flag_placeholder);
        }

        // Ensures a trailing slash so "favicon.ico" can be appended directly, e.g. "example.com"
        // becomes "example.com/". Strings of length 0 or 1 are left as they are.
        if (this.url != null && this.url.length() > 1 && this.url.charAt(this.url.length() - 1) != '/') {
            this.url += '/';
        }
        // The favicon is at the site's root, whatever path or query the link has.
        if (this.url != null && Uri.parse(this.url).getAuthority() != null) {
            this.url = Uri.parse(this.url).buildUpon().path("/").clearQuery().fragment(null).build().toString();
        }
        Glide.with(this.getContext()).load(this.url + "favicon.ico").placeholder(R.drawable.ic_rocket_browser_favicon_placeholder).into(iconView);

        // Each call to updateUi replaces the click listeners set by the previous call.
        btnConnect.setOnClickListener(v -> {
            if (this.listener != null) {
                // Passes the link as given to updateUi; the field holds the site's root, for the favicon.
                this.listener.onConnectToVpn(this.countryCode, url);
            }
        });

        btnChangeServerLocation.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onUpdateServerLocation();
            }
        });

        btnCancel.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onCloseBottomSheet();
            }
        });
    }

    /**
     * Can be called before or after updateUi, since the click handlers read the field at click
     * time.
     */
    public void setListener(ExternalUrlBottomSheetActionListener listener) {
        this.listener = listener;
    }

}
