/*
 * Click handler for a view inside a dialog. It dismisses the dialog first, then opens the web
 * store's server products view, using HomeActivity as the context.
 */
package com.ixravel.rocketvpn.activities;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class UpgradeDialogClickListener implements View.OnClickListener {
    final HomeActivity homeActivity;
    final AlertDialog dialog;

    UpgradeDialogClickListener(HomeActivity activity, AlertDialog dialog) {
        homeActivity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        homeActivity.startActivity(WebStoreActivity.getIntent(homeActivity, WebStoreActivity.VIEW_CONFIG_SERVER_PRODUCTS));
    }
}
