/*
 * Gates a three-button dialog on a connection counter read from shared preferences, then ties each
 * button to an analytics event. Two of the buttons also hand off to another app.
 * startRatingMechanism is the entry point; openStorePage and sendFeedbackMail run only from button
 * clicks, using the activity passed in.
 */
package com.ixravel.rocketvpn.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.appstarter.utils.PreferencesUtils;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.HomeActivity;
import com.ixravel.rocketvpn.managers.UserManager;

/**
 * The rating prompt: like (the store page), feedback (an e-mail to support) or cancel. It shows
 * once the connect count kept by UserManager.setConnectBtnStatus reaches MAX_CONNECT_BTN_NUM, and
 * the count is reset when it shows, so it shows again only after as many connections.
 */
public class RatingUtils {
    private static final String TAG = "RatingUtils";

    public static void startRatingMechanism(final HomeActivity activity) {
        // Same preferences and key as UserManager.setConnectBtnStatus.
        SharedPreferences prefConnection = PreferencesUtils.getSharedPreferences("Pref_Connection");
        // The count must equal the limit exactly. A finishing activity returns before the reset
        // below, so the count stays at the limit and the prompt can show on a later call.
        if (prefConnection.getInt("click_num", 0) != UserManager.MAX_CONNECT_BTN_NUM
                || activity.isFinishing()) {
            return;
        }
        // The reset happens before the dialog is built, so the next call returns early even if the
        // user leaves the dialog without tapping a button.
        UserManager.setConnectBtnStatus(false);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rating_title))
                .setMessage(activity.getString(R.string.rating_message))
                .setPositiveButton(activity.getString(R.string.rating_like), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_RATING,
                                AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_RATING_LIKE);
                        openStorePage(activity);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_RATING,
                                AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_RATING_CANCEL);
                    }
                })
                .create();
        // The neutral button is set on the built dialog rather than through the builder, and
        // before show() so it appears with the other two.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.rating_feedback),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_RATING,
                                AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_RATING_FEEDBACK);
                        sendFeedbackMail(activity);
                    }
                });
        dialog.show();
        // The show event is sent whether or not a button is tapped later. Comparing it with the
        // three click events gives the prompts closed without a choice.
        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_RATING,
                AnalyticsUtils.ACTION_SHOW, AnalyticsUtils.LABEL_RATING_PROMPT);
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme opens the store app; when no app handles it, the web page of the
            // same listing is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static void sendFeedbackMail(Activity activity) {
        // ACTION_SENDTO with a mailto: URI is answered only by e-mail apps; the address and
        // subject come from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // With no e-mail app installed, the tap does nothing beyond this log line.
            Log.d(TAG, "no e-mail app");
        }
    }
}
