/*
 * Shows a one-screen announcement whose explanation is rendered from an HTML string resource, and
 * tells the host activity when the got-it button is tapped. The host must implement
 * IBrowserAnnouncement: onAttach casts the activity to it, and onDetach clears the reference so a
 * click after detaching does nothing.
 */
package com.ixravel.rocketvpn.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

public class BrowserAnnouncementFragment extends Fragment {

    /**
     * Callback that the host activity implements; onFinish runs on the main thread when the user
     * taps the button.
     */
    public interface IBrowserAnnouncement {
        public void onFinish();
    }

    private IBrowserAnnouncement listener;
    public BrowserAnnouncementFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement
        // IBrowserAnnouncement.
        listener =(IBrowserAnnouncement)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement_browser, container, false);

        Button btnGotIt = ((Button)view.findViewById(R.id.fragment_announcement_browser_btnGotIt));
        btnGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFinish();
            }
        });

        TextView txtDescription = ((TextView)view.findViewById(R.id.fragment_announcement_browser_txtExplanation));
        txtDescription.setText(Html.fromHtml(RocketVPNApplication.getAppContext().getString(R.string.announcement_browser_explanation)));

        return view;
    }
}
