package com.qihoo.downloadservice;

import com.android.downloader.core.DownloadObserver;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts downloads that are running and shown in the download list, keyed by task id.
 */
public class DownloadTaskNumWatcher implements DownloadObserver {
	public int downloadingTaskNum;
	private int errorTaskNum;
	private final List<DownloadTaskNumWatcher$IDownloadTaskNumObserver> listTaskNumObserver = new ArrayList<>();
	
	private final Set downloadingTasks = new HashSet();
	
	private int pauseTaskNum;
	private int successTaskNum;
	
	private void notifyObserver(){
		for(DownloadTaskNumWatcher$IDownloadTaskNumObserver o:listTaskNumObserver){
			o.onDownloadTaskNumChanged(downloadingTaskNum,pauseTaskNum,errorTaskNum,successTaskNum);
		}
	}

	/**
	 * Duplicates are not checked, so an observer added twice is notified twice.
	 */
	public void addTaskNumObserver(DownloadTaskNumWatcher$IDownloadTaskNumObserver o){
		AppLog.trace("");
		listTaskNumObserver.add(o);
	}
	
	public void newDownloadInfo(QHDownloadResInfo info){
		for(DownloadTaskNumWatcher$IDownloadTaskNumObserver o:listTaskNumObserver){
			o.onNewDownloadInfo(info);
		}
	}

	/**
	 * Tracking ids in a set makes repeated events for the same task count once. Observers are told
	 * only when the set size changes.
	 */
	@Override
	public void onDownloadChange(QHDownloadResInfo info) {
		AppLog.trace("");
		if(info == null){
			return;
		}
		boolean bNeedNotify = false;
		if(DownloadConsts.isStatusDownloading(info.mStatus) && 
				QHDownloadResInfo.isShowInDownloadList(info)){
			downloadingTasks.add(info.id);
		} else {
			downloadingTasks.remove(info.id);
		}
		if (downloadingTasks.size() != downloadingTaskNum) {
			bNeedNotify = true;
			downloadingTaskNum = downloadingTasks.size();
		}
		if(bNeedNotify){
			notifyObserver();
		}
	}

	
	public void removeTaskNumObserver(DownloadTaskNumWatcher$IDownloadTaskNumObserver o){
		AppLog.trace("");
		listTaskNumObserver.remove(o);
	}
}
