/*
 * Dialog button listener whose onClick does nothing, so a button can be set with no action beyond
 * what the dialog itself does on a click.
 */
package com.ixravel.rocketvpn.activities;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity homeActivity;

    NoOpDialogClickListener(HomeActivity activity) {
        homeActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
