/*
 * Static registry of the download module's shared objects, which the other classes reach through
 * these fields instead of holding their own references. initDownload must run before any of them
 * is used. It stores the collaborators passed in and builds the client objects, so every field is
 * null until then.
 */
package com.qihoo.downloadservice;

public class DownloadObjs{
	public static AppStoreServiceClient appStoreServiceClient;
	public static CheckDownloadConditionUI checkDownloadConditionUI;
	public static DownloadDelegateManager downloadDelegateManager;
	public static DownloadInfoMgr downloadInfoMgr;
	public static DownloadServiceClient downloadServiceClient;
	public static DownloadServiceClientHelper downloadServiceClientHelper;
	public static DownloadServiceDelegate downloadServiceDelegate;
	public static DownloadSuccessAction downloadSuccessAction;

	public static void initDownload(DownloadInfoMgr downloadInfoMgr,
			DownloadSuccessAction downloadSuccessAction,
			DownloadServiceDelegate downloadServiceDelegate,
			CheckDownloadConditionUI checkDownloadConditionUI,
			DownloadNotifyManager downloadNotifyManager,
			DefaultDownloadParaComposer defaultDownloadParaComposer,
			DownloadTaskEngine downloadTaskEngine,ApkDataZipDownload apkDataZipDownload,
			RootHandler rootHandler,UiFront uiFront) {
	    DownloadObjs.checkDownloadConditionUI = checkDownloadConditionUI;
	    DownloadObjs.downloadInfoMgr = downloadInfoMgr;
	    DownloadObjs.downloadSuccessAction = downloadSuccessAction;
	    DownloadObjs.downloadServiceDelegate = downloadServiceDelegate;
	    // The order matters here. DownloadServiceClient's constructor starts a database load whose
	    // callback reads downloadInfoMgr and cancels tasks through appStoreServiceClient, and both
	    // of these are set before it.
	    appStoreServiceClient = new AppStoreServiceClient();
	    downloadDelegateManager = new DownloadDelegateManager();
	    downloadServiceClient = new DownloadServiceClient(apkDataZipDownload,rootHandler);
	    downloadServiceClientHelper = new DownloadServiceClientHelper(downloadNotifyManager,
				defaultDownloadParaComposer,downloadTaskEngine,uiFront);
	}
}
