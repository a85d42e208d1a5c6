/*
 * Shows an announcement whose explanation text is rendered from HTML. Its button reports
 * completion to the host activity through the IRocketLauncherAnnouncement callback. The listener
 * is held only between attach and detach.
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

public class RocketLauncherAnnouncementFragment extends Fragment {

    private IRocketLauncherAnnouncement  listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException when the host activity does not implement the
        // callback interface.
        listener = (IRocketLauncherAnnouncement) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the listener here means a click arriving after detach calls nothing.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_announcement_rocketlauncher, container, false);

        // Got IT button behavior
        Button btnGotIT = (Button) view.findViewById(R.id.fragment_announcement_rocketlauncher_btnGotIt);
        btnGotIT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });

        // Explanation text
        TextView txtExplanation = (TextView) view.findViewById(R.id.fragment_announcement_rocketlauncher_txtExplanation);
        // The string resource is parsed as HTML, so its markup is shown as formatting rather than
        // literal text.
        txtExplanation.setText(Html.fromHtml(RocketVPNApplication.getAppContext().getString(R.string.announcement_rocketlauncher_explanation)));

        return view;
    }

    /**
     * The host implements this interface to learn when the user dismisses the announcement.
     */
    public interface IRocketLauncherAnnouncement {
        void onFinish();
    }
}
