/*
 * Full-screen dialog that shows the paged app list and keeps its action buttons current with
 * download progress. onCreate builds the content view, attaches a new adapter, starts loading the
 * first page and then installs the scroll listener that loads further pages. Between onStart and
 * onStop the dialog is registered as a download observer. Each download notification triggers a
 * full rebind, so getView recomputes the label of every visible button.
 */
package com.qihoo.appstore.applist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.Gravity;
import android.view.Window;
import android.widget.ListView;

import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;

public class SimpleAppListDialog extends Dialog implements IDownloadServiceListener{

	AppListAdapter adapter=null;
	
	public SimpleAppListDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		Window window = getWindow();
		window.setGravity(Gravity.FILL);		
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogContentView contentView = new DialogContentView(this, getContext());
		setContentView(contentView);
		ListView listView = contentView.listView;		
		adapter = new AppListAdapter();
		listView.setAdapter(adapter);
		adapter.loadFirstPage();
		listView.setOnScrollListener(new DialogScrollListener(this));
	}
	
	@Override
	public void checkConditionByUser(QHDownloadResInfo info, int actionFlag) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration and removal use the same key, the process id plus 2, so onStop removes
		// exactly the observer that onStart added.
		int pid=Process.myPid();
        DownloadManager.getInstance().registerDownloadObserver(pid+2, this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DownloadManager.getInstance().unRegisterDownloadObserver(Process.myPid()+2, this);
	}

	@Override
	public void onNoConnection() {
	}

	@Override
	public void onNotifyDownloadInfo(QHDownloadResInfo downloadInfo) {
		// adapter stays null until onCreate runs, and a notification can arrive before that.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}
}
