/*
 * A click listener that forwards each click to onBackPressed on the dialog held in the header
 * view's dialog field.
 */
package com.qihoo.appstore.appinfo;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AppInfoHeaderView headerView;
    final AppInfoDialog dialog;

    BackClickListener(AppInfoHeaderView headerView, AppInfoDialog dialog) {
        this.headerView = headerView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        headerView.dialog.onBackPressed();
    }
}
