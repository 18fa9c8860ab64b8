/*
 * Binds to the local DownloadService and keeps the IDownloadService proxy that the download
 * classes call directly or hand work to through postPendingRunnable. onServiceConnected stores the
 * proxy, and isBound reports true only when a ping over it succeeds.
 */
package com.qihoo.downloadservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.downloader.core.IDownloadService;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.BaseRemoteService;

public class AppStoreServiceClient extends BaseRemoteService{

	/**
	 * Null until onServiceConnected runs, and other classes read it directly, so they must check
	 * for null before calling it.
	 */
	public IDownloadService remoteService;
	private final String logTag = "DownloadService_AppStoreServiceClient";
	
	@Override
	protected Intent getBindIntent(Context context) {
		return new Intent(context, DownloadService.class);
	}

	@Override
	protected void afterBind() {
		AppLog.debug(logTag, "afterBindSuccess ");
	}

	@Override
	protected void onServiceConnected(ComponentName name, IBinder service) {
		AppLog.trace("");
		remoteService = IDownloadService.Stub.asInterface(service);
		AppLog.debug(logTag, "onServiceConnected mService = " + remoteService);
	}

	@Override
	protected boolean isBound() {
		boolean bRet = false;
		if(remoteService == null){
			return bRet;
		}
		// Having a proxy is not enough: if ping throws a RemoteException, the result stays false.
		try {
			remoteService.ping();
			bRet = true;
		} catch (RemoteException e) {
			AppLog.debug(logTag, "isServiceBindSuc RemoteException " + e.toString());
			e.printStackTrace();
		}
		return bRet;
	}
}
