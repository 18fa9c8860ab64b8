/*
 * Passes a tap on the title bar's back control to the owning dialog's back handling, reaching the
 * dialog through the content view.
 */
package com.qihoo.appstore.applist;

import android.view.View;

class BackClickListener implements View.OnClickListener{

	final DialogContentView contentView;
	final SimpleAppListDialog dialog;
	
	BackClickListener(DialogContentView contentView, SimpleAppListDialog dialog){
		this.contentView=contentView;
		this.dialog=dialog;
	}
	
	@Override
	public void onClick(View v) {
		contentView.dialog.onBackPressed();
	}

}
