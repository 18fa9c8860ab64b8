/*
 * Entry points the UI uses to start downloads: single task, by URL, by package through a detail
 * request, batch, and forced re-download. Most download paths end in customDownload. It adjusts
 * the task and runs DownloadPreChecker, then either reports an already finished file to
 * downloadSuccessAction or posts a UI notification and hands the task to
 * DownloadServiceClient.download. Main-thread work goes through mMainHandler. Debug builds also
 * check content length on a work thread created on first use.
 */
package com.qihoo.downloadservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.httpstack.client.HttpClientManager;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.qihoo.appstore.stat.StatReporter;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.productdatainfo.base.ApkResInfo;
import com.qihoo.productdatainfo.base.UrlResInfo;
import com.qihoo.productdatainfo.url.UrlBuilder;
import com.qihoo.storage.StorageUtils;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.ArgChecks;
import com.qihoo.utils.RandomUtils;
import com.qihoo.utils.ToastUtils;
import com.qihoo.utils.net.NetUtils;
import com.qihoo.utils.thread.WorkThread;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class DownloadServiceClientHelper {
	private static final String TAG = "DownloadServiceClientHelper";
	private final DownloadUrlChecker mDownloadUrlChecker = new DownloadUrlChecker();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	final DownloadNotifyManager downloadNotifyManager;
	private final DefaultDownloadParaComposer defaultDownloadParaComposer;
	private final DownloadTaskEngine downloadTaskEngine;
	private final UiFront uiFront;
	/**
	 * Created on the first checkLength call and reused afterwards; it stays null in non-debug
	 * builds.
	 */
	WorkThread checkThread;

	public DownloadServiceClientHelper(DownloadNotifyManager downloadNotifyManager,
			DefaultDownloadParaComposer defaultDownloadParaComposer,
			DownloadTaskEngine downloadTaskEngine,UiFront uiFront) {
		this.downloadNotifyManager = downloadNotifyManager;
		this.defaultDownloadParaComposer = defaultDownloadParaComposer;
		this.downloadTaskEngine = downloadTaskEngine;
		this.uiFront = uiFront;
	}
	
	/**
	 * Handles one subset of the map: with bConnected true only entries with error code
	 * ERR_MERGE_DIFF_FILE, otherwise all the rest. The dialog type is stamped before the status check, so skipped
	 * entries get it too. Only resType 1 entries are downloaded.
	 */
	private void batchDownloadImp(final boolean bConnected,final HashMap<String, QHDownloadResInfo> infos,
			final int dataNetDlgType,boolean downloadNow) {
		Set<Entry<String, QHDownloadResInfo>> set =  infos.entrySet();
		for (Entry<String, QHDownloadResInfo> entry : set) {
			final QHDownloadResInfo info = entry.getValue();
			boolean bOKConnected = false;
			if(bConnected){
				if(DownloadConsts.ErrCode.ERR_MERGE_DIFF_FILE == info.mErrorCode){
					bOKConnected = true;
				}
			} else {
				if(DownloadConsts.ErrCode.ERR_MERGE_DIFF_FILE != info.mErrorCode){
					bOKConnected = true;
				}
			}
			if (bOKConnected) {
				info.dataNetDlgType = dataNetDlgType;
				// Running, pending and continue-pending tasks are left as they are.
				if(info.mStatus == DownloadConsts.Status.STATUS_RUNNING
						|| info.mStatus == DownloadConsts.Status.STATUS_PENDING
						|| info.mStatus == DownloadConsts.Status.STATUS_CONTINUE_PENDING){
					continue;
				}
				// Unless downloadNow is set, onlySilentInstall is cleared on each task that goes
				// on to start.
				if(!downloadNow){
					info.onlySilentInstall = 0;
				}
				AppLog.debug(TAG, "batchDownloadImp "
						+ info.downloadUrl);
				if(info.resType == 1){
					customDownload(info, null);
				}
			}
		}
	}

	/**
	 * Debug builds only. The check is posted to a work thread, so its network request does not run
	 * on the caller's thread.
	 */
	private void checkLength(QHDownloadResInfo info) {
		if (AppLog.isDebug()) {
			if (checkThread == null) {
				checkThread = new WorkThread("checkDownloadSize");
			}
			checkThread.post(new CheckDownloadLengthRunnable(this,info));
		}
	}
	
	private void checkUrl(String downloadUrl, DownloadUrlCallback callback,boolean checkInSilent) {
		mDownloadUrlChecker.check(downloadUrl, callback, checkInSilent);
	}

	public void batchDownload(final HashMap<String, QHDownloadResInfo> infos, final int dataNetDlgType
			,final boolean downloadNow) {
		// The flag starts false, so a preCheck result of 2 stops the batch only when preCheck sets
		// the flag true.
		Boolean[] bIsDownloading = new Boolean[1];
		bIsDownloading[0] = false;
		int nRet = DownloadPreChecker.getInstance().preCheck(infos,bIsDownloading);
		if(2 == nRet && bIsDownloading[0]){
			return;
		}
		// Posted before the two passes, so the notification for the whole map is queued on the
		// main thread ahead of the per-task ones that customDownload posts.
		mMainHandler.post(new NotifyDownloadMapRunnable(this,infos));
		
		// On a data network, the condition UI is marked checked for this dialog type and for type
		// 0 when it still needs checking. Every task also has wifi auto-download set to 0.
		if (NetUtils.isDataNetwork()) {
			if (DownloadObjs.checkDownloadConditionUI.isNeedCheck(dataNetDlgType)) {
				DownloadObjs.checkDownloadConditionUI.setChecked(dataNetDlgType, true);
				DownloadObjs.checkDownloadConditionUI.setChecked(0, true);
			}
			Set<Entry<String, QHDownloadResInfo>> set =  infos.entrySet();
			for (Entry<String, QHDownloadResInfo> entry : set) {
				QHDownloadResInfo info = entry.getValue();
				info.setWifiAutoDownload("0");
			}
		}
		// The two passes split the map into entries with error code ERR_MERGE_DIFF_FILE and all
		// others, so each entry is handled exactly once and the ERR_MERGE_DIFF_FILE ones go first.
		batchDownloadImp(true , infos,dataNetDlgType ,downloadNow);
		batchDownloadImp(false ,infos, dataNetDlgType,downloadNow);
	}

	public void cancel(QHDownloadResInfo info) {
		DownloadObjs.downloadServiceClient.cancel(info);
	}

	public void checkUrl(String downloadUrl, DownloadUrlCallback callback) {
		checkUrl(downloadUrl, callback, true);
	}

	/**
	 * Composer parameters, the diff-update reset and the missing-file reset all run before
	 * preCheck, which therefore sees the adjusted task. A savePath whose file is gone, with a
	 * nonzero byte count, restarts from 0. Example: mCurrentBytes 5000 with no file at savePath
	 * becomes mCurrentBytes 0.
	 */
	public void customDownload(QHDownloadResInfo info,
			DefaultDownloadParaComposer downloadParaComposer) {
		AppLog.assertTrue(info != null);
		if (info == null)
			return;
		if (downloadParaComposer != null) {
			downloadParaComposer.compose(info);
		}
		if (info.isDiffUpdate()) {
			info.needCheckAfterDownload = 0;
		}
		if (!TextUtils.isEmpty(info.savePath)) {
			if(!StorageUtils.isFileExists(info.savePath)&&info.mCurrentBytes != 0){
				info.mCurrentBytes = 0;
			}
		}
		// Only tasks that still need the post-download check get the debug length check; diff
		// updates were excluded just above.
		if (info.needCheckAfterDownload != 0) {
			checkLength(info);
		}
		Boolean[] bIsDownloading = new Boolean[1];
		bIsDownloading[0] = false;
		int nRet = DownloadPreChecker.getInstance().preCheck(info,bIsDownloading);
		if(2 == nRet && bIsDownloading[0]){
			return;
		}
		if(info.isShowInDownloadList == 0){
			AppLog.assertTrue(info.notVisible <= 0);
		}
		if(AppLog.isDebug()){
			mMainHandler.post(new ShowDownloadUiRunnable(this));
		}
		// Both pause markers are reset to -1 before the task is started again.
		info.pauseBy = -1;
		info.setPauseddByUser(-1);
		// A finished task whose file still exists goes straight to downloadSuccessAction, unless
		// reDownload is set. Any other task is notified on the main thread and sent to
		// DownloadServiceClient with the foreground state from uiFront.
		if (info.mStatus == DownloadConsts.Status.STATUS_SUCCESS
				&& ArgChecks.exists(info.savePath) && !info.reDownload) {
			DownloadObjs.downloadSuccessAction.onDownloadSuccess(info);
		} else {
			mMainHandler.post(new NotifyDownloadRunnable(this,info));
			DownloadObjs.downloadServiceClient.download(info,uiFront.isFront());
		}
	}

	/**
	 * Finds an existing task by URL or creates one. In both cases it sets notVisible to 1, allows
	 * data networks and, when given, copies appinfo's source. downloadFromUI then sets notVisible
	 * to 0. Any exception is printed and swallowed.
	 */
	public void download(ApkResInfo appinfo) {
		try {
			QHDownloadResInfo info = DownloadObjs.downloadInfoMgr
					.getDownloadInfoByUrl(appinfo.downloadUrl);
			if (info == null) {
				info = DownloadObjs.downloadInfoMgr.newDownloadInfo(appinfo);
				info.notVisible = 1;
				if (TextUtils.isEmpty(appinfo.downLoadFrom)) {
					info.downloadFrom = "opensdk-zhushou";
				} else {
					info.downloadFrom = appinfo.downLoadFrom;
				}
				info.canUseDataNet = true;
			}
			info.notVisible = 1;
			if (!TextUtils.isEmpty(appinfo.downLoadFrom)) {
				info.downloadFrom = appinfo.downLoadFrom;
			}
			info.canUseDataNet = true;
			downloadFromUI(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * preCheck runs here and again inside customDownload. After customDownload, the task id is
	 * added to downloadTaskEngine whichever path customDownload took.
	 */
	public void downloadFromUI(QHDownloadResInfo info) {
		AppLog.assertTrue(info != null);
		if (info == null)
			return;
		AppLog.debug(TAG, "downloadFromUI " + info.downloadUrl);
		info.notVisible = 0;//从UI过来的下载
		Boolean[] bIsDownloading = new Boolean[1];
		bIsDownloading[0] = false;
		int nRet = DownloadPreChecker.getInstance().preCheck(info, bIsDownloading);
		if(2 == nRet && bIsDownloading[0]){
			return;
		}
		customDownload(info, defaultDownloadParaComposer);
		downloadTaskEngine.addTask(info.id);
	}

	/**
	 * Does nothing for an empty packageName. Otherwise it shows msg as a toast when present and
	 * sends an uncached detail-page JSON request. The success and error listeners receive the
	 * response along with the remaining arguments.
	 */
	public void downloadPackage(String packageName, final String msg,
			String pkg, String fromPage,final int pop,
			int bind,int silent) {
		if (!TextUtils.isEmpty(packageName)) {
			String detailUrl = UrlBuilder.getDetailUrl(packageName);
			String strDetailUrl = UrlBuilder.appendCommonParams(detailUrl);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showToast(AppContext.getContext(), msg);
			}
			DownloadPackageSuccessListener listener = new DownloadPackageSuccessListener(this,packageName,msg,pkg,fromPage,pop,bind,silent);
			DownloadPackageErrorListener errorListener = new DownloadPackageErrorListener(this);
			Request request = new JsonObjectRequest(strDetailUrl, null, listener, errorListener);
			request.setTag(packageName + RandomUtils.nextInt(100));
			request.setShouldCache(false);
			HttpClientManager.getInstance().addRequest(request);
		}
	}
	
	/**
	 * Forwards with autoInstall 0.
	 */
	public void downloadUrl(final String downloadUrl, final String logoUrl,
			final String itemName, int notVisible, final String from) {
		downloadUrl(downloadUrl,logoUrl,itemName,notVisible,from,0);
	}
	
	/**
	 * Looks up the task by URL first, then by the id a UrlResInfo derives from the URL. A new task
	 * is built only when both lookups miss, and only then are notVisible and downloadFrom applied.
	 * A found task keeps its own values but still gets the check disabled and the new autoInstall.
	 */
	public void downloadUrl(final String downloadUrl, final String logoUrl,
			final String resName, int notVisible, final String downloadFrom,final int autoInstall) {
		if (!TextUtils.isEmpty(downloadUrl)) {
			QHDownloadResInfo qhDownloadRes = DownloadObjs.downloadInfoMgr
					.getDownloadInfoByUrl(downloadUrl);
			if (qhDownloadRes == null) {
				UrlResInfo urlRes = new UrlResInfo();
				urlRes.downloadUrl = downloadUrl;
				urlRes.logoUrl = logoUrl;
				urlRes.resName = resName;
				qhDownloadRes = DownloadObjs.downloadInfoMgr
						.getDownloadInfoById(urlRes.getID());
				if (qhDownloadRes == null) {
					String stat = StatReporter.buildParams(downloadFrom, "",
							"", "", "", "");
					qhDownloadRes = DownloadObjs.downloadInfoMgr.newDownloadInfo(
							urlRes, stat);
					qhDownloadRes.notVisible = notVisible;
					qhDownloadRes.downloadFrom = downloadFrom;
				}
			}
			qhDownloadRes.needCheckAfterDownload = 0;
			qhDownloadRes.autoInstall = autoInstall;
			customDownload(qhDownloadRes, null);
		}
	}

	public void downloadUrl(final String downloadUrl, final String logoUrl,
			final String itemName, final String from) {
		downloadUrl(downloadUrl,logoUrl,itemName,0,from);
	}

	public void pause(QHDownloadResInfo info) {
		DownloadObjs.downloadServiceClient.pause(info);
	}

	/**
	 * Forces a fresh run: reDownload stops customDownload from reporting an existing file as
	 * success. Completed or failed tasks restart from 0 bytes, and the status becomes
	 * STATUS_NOT_START unless it is STATUS_RUNNING.
	 */
	public void reDownload(String id) {
		QHDownloadResInfo info = DownloadObjs.downloadInfoMgr.getDownloadInfoById(id);
		AppLog.assertTrue(info != null);
		if (info == null)
			return;
		info.reDownload = true;
		if(DownloadConsts.isStatusCompleted(info.mStatus) || 
				DownloadConsts.isDownloadError(info.mStatus)){
			info.mCurrentBytes = 0;
		}
		if(info.mStatus != DownloadConsts.Status.STATUS_RUNNING){
			info.mStatus = DownloadConsts.Status.STATUS_NOT_START;
		}
		customDownload(info, null);
	}
}
