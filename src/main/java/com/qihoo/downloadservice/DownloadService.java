package com.qihoo.downloadservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.downloader.core.IDownloadService;
import com.android.downloader.core.IDownloadServiceListener;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;

/**
 * The bound download service: its IDownloadService binder passes each call on to the download
 * engine. It keeps whether the app's main screen is in front, as the client tells it; a listener
 * is registered under its binder's identity, the same key in both calls.
 */
public class DownloadService extends Service {
	static volatile boolean mainActivityFront;

	private final IDownloadService.Stub binder = new IDownloadService.Stub() {
		@Override
		public void ping() {
		}

		@Override
		public void setMainActivityFront(boolean isFront) {
			mainActivityFront = isFront;
		}

		@Override
		public void pauseDownload(QHDownloadResInfo info) {
			DownloadManager.getInstance().pauseDownload(info);
		}

		@Override
		public void cancelDownload(QHDownloadResInfo info) {
			DownloadManager.getInstance().cancelDownload(info);
		}

		@Override
		public void onCheckCondition(boolean bOK, QHDownloadResInfo info, int count) {
			DownloadManager.getInstance().onCheckCondition(bOK, info, count);
		}

		@Override
		public void registerListener(IDownloadServiceListener listener) {
			DownloadManager.getInstance().registerDownloadObserver(System.identityHashCode(listener.asBinder()), listener);
		}

		@Override
		public void unregisterListener(IDownloadServiceListener listener) {
			DownloadManager.getInstance().unRegisterDownloadObserver(System.identityHashCode(listener.asBinder()), listener);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
