/*
 * Makes the title bar's back control act like the back key: a click calls onBackPressed on the
 * dialog held by the layout.
 */
package com.qihoo.appstore.downloadlist;

import android.view.View;

 class BackClickListener implements View.OnClickListener {
	final SimpleDownloadListLayout layout;
	final AppDownloadListDialog dialog;
	BackClickListener( SimpleDownloadListLayout layout,AppDownloadListDialog dialog ){
		this.layout = layout;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		layout.dialog.onBackPressed();
	}
}
