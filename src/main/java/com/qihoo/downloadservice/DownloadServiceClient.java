/*
 * Front end for starting, pausing and cancelling downloads. download runs its checks and setup on
 * the caller's thread and then hands the task to DownloadManager.startDownload. Cancel, pause,
 * condition results and listener registration are wrapped in task objects and passed to
 * AppStoreServiceClient.postPendingRunnable. On construction it loads the download database and
 * then prunes old completed tasks. Task state is shared through the DownloadObjs registry, whose
 * downloadInfoMgr and appStoreServiceClient must be set first.
 */
package com.qihoo.downloadservice;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.downloader.core.DownloadServiceListener;
import com.android.downloader.core.DownloadTaskCleaner;
import com.qihoo.appstore.utils.AppSettings;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DbLoadListener;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.downloadmanager.DownloadResDB;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.ArgChecks;
import com.qihoo.utils.FileLogger;
import com.qihoo.utils.ParseUtils;
import com.qihoo.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map.Entry;

@SuppressWarnings("unchecked")
public class DownloadServiceClient {
	private static final String TAG = "DownloadServiceClient";
	/**
	 * Shared file logger. Whether it writes is fixed by AppLog.isFileLogEnabled when the class
	 * loads.
	 */
	public final static FileLogger downloadFileLog = new FileLogger(Environment.getExternalStorageDirectory() + "/360Log",
			"downloadLog_main", AppLog.isFileLogEnabled());
    private final Context mContext = AppContext.getContext();
    private final ApkDataZipDownload apkDataZipDownload;
    private final RootHandler rootHandler;

    public DownloadServiceClient(ApkDataZipDownload apkDataZipDownload,
			RootHandler rootHandler) {
		this.apkDataZipDownload = apkDataZipDownload;
		this.rootHandler = rootHandler;
		// The engine's own load is queued first, so its records are in when this one finishes.
		DownloadManager.getInstance();
		new DownloadResDB(mContext).load(new DbLoadListener() {
			@Override
			public void onLoadDbFinish(HashMap hashMap) {
				deleteOldDownloadTask();
			}
		});
	}
    
    /**
     * Acts only on resType 1 with a package name. It cancels every tracked task with the same
     * package name (case-insensitive) but a different parsed versionCode. Example: a request for
     * package com.x at version 5 cancels a stored com.x at version 4 but not one at version 5.
     */
    private void delOtherVersionTask(QHDownloadResInfo info) {
		if(info == null || TextUtils.isEmpty(info.resPackageName) || info.resType != 1) {
			return;
		}
		HashMap<String, QHDownloadResInfo> mapDownloads = DownloadObjs.downloadInfoMgr.getDownloads();
		for(Entry<String, QHDownloadResInfo> next :mapDownloads.entrySet()) {
			if(next != null && next.getValue() != null 
					&& !TextUtils.isEmpty(next.getValue().resPackageName)
					&& next.getValue().resPackageName.equalsIgnoreCase(info.resPackageName)) {
				int nextCode = ParseUtils.parseDecimalInt(next.getValue().versionCode);
				int infoCode = ParseUtils.parseDecimalInt(info.versionCode);
				if(nextCode != infoCode) {
					cancel(next.getValue());
				}
			}
		}
	}

	/**
	 * Runs once the database load finishes: first the local age-based pruning, then
	 * DownloadTaskCleaner.cleanOldTasks.
	 */
	private void deleteOldDownloadTask() {
		deleteOldDownloadTaskImp();
		DownloadTaskCleaner.cleanOldTasks();
	}
    
    /**
     * Only completed tasks are pruned, and both ages must pass: seconds since firstDownloadTime
     * and milliseconds since the file was last modified. Example: a file under the data directory
     * first fetched 3 days ago (259200 s > 172800 s) and last modified 2 days ago (172800000 ms >
     * 86400000 ms) is cancelled.
     */
    private void deleteOldDownloadTaskImp() {
		HashMap<String, QHDownloadResInfo> mapDownloads = DownloadObjs.downloadInfoMgr.getDownloads();
		for(Entry<String, QHDownloadResInfo> entry :mapDownloads.entrySet()) {
			if(entry == null || entry.getValue() == null) {
				continue;
			}
			boolean bDelete = false;
			final QHDownloadResInfo info = entry.getValue();
			final String strDataDir = Environment.getDataDirectory().getPath();
			if(DownloadConsts.isStatusCompleted(info.mStatus)) {
				if(!TextUtils.isEmpty(info.savePath) && info.savePath.startsWith(strDataDir)) {//存data分区：首次下载超过两天且文件超过一天时清理。
					if (TimeUtils.currentTimeSeconds() - info.firstDownloadTime > 2 * 24 * 3600  &&
							TimeUtils.currentTimeMillis() - ArgChecks.getLastModified(info.savePath) > 24L * 3600 * 1000) {
						bDelete = true;
					}
				} else {//存其他分区：首次下载超过两星期且文件超过7天时清理。
					if (TimeUtils.currentTimeSeconds() - info.firstDownloadTime > 14 * 24 * 3600  &&
							TimeUtils.currentTimeMillis() - ArgChecks.getLastModified(info.savePath) > 7 * 24L * 3600 * 1000) {
						bDelete = true;
					}
				}
			}
			if (bDelete) {
				cancel(info);
			}
		}
	}

	/**
	 * Null is ignored. Otherwise the cancel is queued as a CancelTask rather than run here.
	 */
	public void cancel(QHDownloadResInfo info) {
		AppLog.trace("cancel");
	    if (info == null) {
	        return;
	    }
	    AppLog.debug(TAG, "cancel " + info.downloadUrl); 
	    DownloadObjs.appStoreServiceClient.postPendingRunnable(mContext,new CancelTask(this,info));
	}
    
    public void download(final QHDownloadResInfo info, final boolean isfront) {
    	AppLog.trace("download");
    	// An empty downloadUrl fails a debug assertion and ends the call with nothing started.
    	if(TextUtils.isEmpty(info.downloadUrl)){
    		AppLog.assertTrue(false);
    		return;
    	}
    	if (AppLog.isDebug()) {
    		String url = info.getRealDownloadUrl();
			if (!TextUtils.isEmpty(url) && url.contains("360box_update.apk")) {
				AppLog.assertTrue(ParseUtils.parseLongOrZero(info.serverId) == 0);
			}
		}
		AppLog.debug(TAG, "downloadurl: " + info.downloadUrl + " "
				+ info.mCurrentBytes + " " + info.hashCode());
    	downloadFileLog.log(TAG, "tipDlg negativeButtonClick "+ Process.myPid());
    	delOtherVersionTask(info);
    	info.checkApkData();
    	// bIsDownloading is an out-parameter for delegateDownload. A return of 102 with the flag
    	// true ends the call before any root request or startDownload.
    	Boolean[] bIsDownloading = new Boolean[1];
    	int nRet = DownloadObjs.downloadDelegateManager.delegateDownload(info, bIsDownloading);
		if(102 == nRet && bIsDownloading[0]){
			return;
		}
		if (info.needCheckAfterDownload != 0) {
			if (info.mResSize == 0) {
				AppLog.assertTrue(false, "new size: " + info.resName + " "
						+ info.resPackageName + " " + info.downloadUrl);
			}
			if (TextUtils.isEmpty(info.fileMd5)
					&& TextUtils.isEmpty(info.signMd5)) {
			}
		}
		// When is3pkUrl is true, the task skips the post-download check.
		if (info.is3pkUrl()) {
			info.needCheckAfterDownload = 0;
		}
		// Apk data flag 1 also starts the companion data download through ApkDataZipDownload,
		// before the main download is started.
		if (info.getApkDataFlag() == 1) {
			apkDataZipDownload.download(info);
		}
		// With a positive dataNetDlgType, root is requested only on the first such download; a
		// persistent setting tracks this and is then cleared. With any other dialog type, root is
		// requested every time.
		if (info.dataNetDlgType > 0) {
			if (AppSettings.getBoolean("first_batch_download_root", true)) {
				AppLog.debug(TAG, "dataNetDlgType: " + info.dataNetDlgType
						+ " , FIRST_BATCH_DOWNLOAD_ROOT");
				rootHandler.requestRoot();
				AppSettings.setBoolean("first_batch_download_root", false);
			} else {
				AppLog.debug(TAG, "dataNetDlgType: " + info.dataNetDlgType
						+ " , no FIRST_BATCH_DOWNLOAD_ROOT");
			}
		} else {
			AppLog.debug(TAG, "dataNetDlgType: " + info.dataNetDlgType);
			rootHandler.requestRoot();
		}
		AppLog.debug(TAG, "startDownload " + info.id + " "
				+ info.mStatus);
		AppLog.debug(TAG, "startDownload imp " + info.id + " "
				+ info.mStatus + " " + info.savePath);
		DownloadManager.getInstance().startDownload(info,isfront);
	}
	
    /**
     * Queued as a ConditionResultTask that carries the check outcome and count.
     */
    public void onCheckCondition(boolean bOK, final QHDownloadResInfo info,
			final int count) {
		AppLog.debug(TAG, "DownloadServiceClient onCheckCondition bOK: " + bOK + " count " + count);
		DownloadObjs.appStoreServiceClient.postPendingRunnable(mContext, 
				new ConditionResultTask(this,bOK,info,count));
	}

	public void pause(final QHDownloadResInfo info) {
		AppLog.debug(TAG, "pauseDownload " + info.id);
		AppLog.trace("pause");
		DownloadObjs.appStoreServiceClient.postPendingRunnable(mContext, new PauseTask(this,info));
	}

	/**
	 * Queued like cancel and pause, so it takes effect only when the posted task runs.
	 */
	public void registerListener(DownloadServiceListener listener) {
		DownloadObjs.appStoreServiceClient.postPendingRunnable(mContext, new RegisterListenerTask(this,listener));
	}

	/**
	 * Calls the service directly instead of queueing, so the value is dropped while the service is
	 * not yet connected. A RemoteException is logged and swallowed.
	 */
	public void setMainActivityFront(boolean isFront) {
		try {
			AppLog.debug(TAG, "setMainActivityFront " + isFront);
			if (DownloadObjs.appStoreServiceClient.remoteService != null) {
				DownloadObjs.appStoreServiceClient.remoteService.setMainActivityFront(isFront);
			}
		} catch (RemoteException e) {
			AppLog.e(TAG, "setMainActivityFront exception " + isFront);
			e.printStackTrace();
		}
	}

	public void unRegisterListener(DownloadServiceListener listener) {
		DownloadObjs.appStoreServiceClient.postPendingRunnable(mContext, new UnregisterListenerTask(this,listener));
	}
}
