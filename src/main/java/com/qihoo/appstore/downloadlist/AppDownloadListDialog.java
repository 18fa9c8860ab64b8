package com.qihoo.appstore.downloadlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.view.Gravity;

import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.appstore.downloadservice.DownloadObserver;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;

public class AppDownloadListDialog extends Dialog implements IDownloadServiceListener, DownloadObserver {
	/**
	 * Uses a theme with no title bar, and the window gravity makes it fill the screen.
	 */
	public AppDownloadListDialog(Context ctx) {
		super(ctx, android.R.style.Theme_Black_NoTitleBar);
		this.getWindow().setGravity(Gravity.CENTER | Gravity.FILL);
	}

	SimpleDownloadListLayout simpleDownloadListLayout = null;
	DownloadListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		simpleDownloadListLayout = new SimpleDownloadListLayout(this, getContext());
		setContentView(simpleDownloadListLayout);
		adapter = new DownloadListAdapter();
		simpleDownloadListLayout.listView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The key myPid() + 3 must match the one in onStop, or the observer is never unregistered.
		DownloadManager.getInstance().registerDownloadObserver(Process.myPid() + 3, this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DownloadManager.getInstance().unRegisterDownloadObserver(Process.myPid() + 3, this);
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onNotifyDownloadInfo(QHDownloadResInfo downloadResInfo) {
		// Both fields are null until onCreate has run, so notifications that arrive earlier are
		// ignored. refresh reloads the list from the download manager before the view is redrawn.
		// The adapter is set again only after onQueueChange replaced it, so the list keeps its
		// scroll position.
		if (this.simpleDownloadListLayout != null && adapter != null) {
			adapter.refresh();
			if (this.simpleDownloadListLayout.listView.getAdapter() != adapter) {
				this.simpleDownloadListLayout.listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onQueueChange(int status, String extraMessage) {

		if (this.simpleDownloadListLayout != null) {
			// A new adapter loads its items again from the download manager, so the queue change
			// shows up.
			this.simpleDownloadListLayout.listView.setAdapter(new DownloadListAdapter());
		}
	}

	@Override
	public void checkConditionByUser(QHDownloadResInfo info, int reason) {
	}

	@Override
	public void onNoConnection() {

	}

}
