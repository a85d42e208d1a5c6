/*
 * Shows one saved launcher app in a bottom sheet. setApp fills the sheet's icon, name and country
 * flag from the app, and wires four action views so each tap reports that same app to the
 * registered listener. The listener is read at tap time, so setListener may be called before or
 * after setApp. A null listener makes taps do nothing.
 */
package com.ixravel.rocketvpn.customviews.bottomsheet;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.LauncherApp;
import com.ixravel.rocketvpn.managers.VPNManager;

import java.util.Locale;

public class LauncherBottomSheet extends LinearLayout {

    private LauncherBottomSheetActionListener listener;

    public LauncherBottomSheet(Context context) {
        super(context);
    }

    public LauncherBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LauncherBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The sheet's child views with these ids must already exist; findViewById returns null for a
     * missing one, and the calls below then throw. Calling this again replaces all four click
     * handlers, so taps always report the most recent app.
     */
    public void setApp(final LauncherApp.App app) {
        ImageView appIcon = (ImageView) findViewById(R.id.bs_app_icon);
        TextView name = (TextView)findViewById(R.id.bs_app_name);
        TextView flag = (TextView)findViewById(R.id.bs_location_flag);
        TextView country = (TextView) findViewById(R.id.bs_location_country);
        View actionConnect = findViewById(R.id.bs_action_connect);
        View actionChangeLocation = findViewById(R.id.bs_action_change_location);
        View actionDelete = findViewById(R.id.bs_action_delete);
        View actionCreateShortcut = findViewById(R.id.bs_action_create_shortcut);

        appIcon.setImageDrawable(app.getIcon());
        name.setText(app.getName());
        // An empty language with the app's country code yields just the country's display name in
        // the device locale, e.g. code "fr" gives "France" on an English device.
        country.setText(new Locale("", app.getCountryCode()).getDisplayCountry());

        // A code with a flag drawable shows only that drawable, so any earlier text is cleared. An
        // unknown code shows the raw code as text over the placeholder flag.
        Integer flagResource = VPNManager.sFlags.get(app.getCountryCode());
        if(flagResource != null) {
            flag.setText("");
            flag.setBackgroundResource(flagResource);
        } else {
            flag.setText(app.getCountryCode());
            flag.setBackgroundResource(R.drawable.ic_flag_placeholder);
        }

        actionConnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onConnectApp(app);
            }
        });

        actionChangeLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onUpdateApp(app);
            }
        });

        actionDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onDeleteApp(app);
            }
        });

        actionCreateShortcut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onCreateShortcut(app);
            }
        });

    }

    public void setListener(LauncherBottomSheetActionListener listener) {
        this.listener = listener;
    }

    public interface LauncherBottomSheetActionListener {
        void onConnectApp(LauncherApp.App app);
        void onUpdateApp(LauncherApp.App app);
        void onDeleteApp(LauncherApp.App app);
        void onCreateShortcut(LauncherApp.App app);
    }

}
