/*
 * Listens for download changes and keeps four sets of ids: running, paused, failed and succeeded
 * tasks that are shown in the download list. Each onDownloadChange adds the task's id to or
 * removes it from every set. It then compares the set sizes with the cached counts and, on any
 * difference, updates the counts and calls every registered observer. newDownloadInfo only
 * forwards a new task to the observers.
 */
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
 * Counts downloads that are shown in the download list and running, paused, failed or finished,
 * keyed by task id.
 */
public class DownloadTaskNumWatcher implements DownloadObserver {

	public interface IDownloadTaskNumObserver{
		public void onNewDownloadInfo(QHDownloadResInfo info);
		public void onDownloadTaskNumChanged(int nDownloadingTaskNum,int nPauseTaskNum
				,int nErrorTaskNum ,int nSuccessTaskNum);
	}

	public int downloadingTaskNum;
	private int errorTaskNum;
	private final List<IDownloadTaskNumObserver> listTaskNumObserver = new ArrayList<>();
	
	/**
	 * The sets hold the ids. The int count fields cache their sizes as last sent to observers.
	 */
	private final Set downloadingTasks = new HashSet();
	private final Set pausedTasks = new HashSet();
	private final Set errorTasks = new HashSet();
	private final Set successTasks = new HashSet();
	
	private int pauseTaskNum;
	private int successTaskNum;
	
	/**
	 * Sends all four counts at once, in the order downloading, paused, error, success.
	 */
	private void notifyObserver(){
		for(IDownloadTaskNumObserver o:listTaskNumObserver){
			o.onDownloadTaskNumChanged(downloadingTaskNum,pauseTaskNum,errorTaskNum,successTaskNum);
		}
	}

	public void addTaskNumObserver(IDownloadTaskNumObserver o){
		AppLog.trace("");
		listTaskNumObserver.add(o);
	}
	
	public void newDownloadInfo(QHDownloadResInfo info){
		for(IDownloadTaskNumObserver o:listTaskNumObserver){
			o.onNewDownloadInfo(info);
		}
	}

	/**
	 * Tracking ids in sets makes repeated events for the same task count once. Observers are told
	 * only when a set's size changes.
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
		boolean shown = QHDownloadResInfo.isShowInDownloadList(info);
		// Each call either adds or removes the id, so a single event moves it out of one set and
		// into another. Example: the only shown task stops counting as downloading and starts
		// counting as paused. It leaves downloadingTasks and joins pausedTasks, and observers get
		// 0,1,0,0 instead of 1,0,0,0.
		track(pausedTasks, info.id, shown && DownloadConsts.isStatusPaused(info.mStatus));
		track(errorTasks, info.id, shown && DownloadConsts.isDownloadError(info.mStatus));
		track(successTasks, info.id, shown && DownloadConsts.isStatusSuccess(info.mStatus));
		if (downloadingTasks.size() != downloadingTaskNum || pausedTasks.size() != pauseTaskNum
				|| errorTasks.size() != errorTaskNum || successTasks.size() != successTaskNum) {
			bNeedNotify = true;
			downloadingTaskNum = downloadingTasks.size();
			pauseTaskNum = pausedTasks.size();
			errorTaskNum = errorTasks.size();
			successTaskNum = successTasks.size();
		}
		if(bNeedNotify){
			notifyObserver();
		}
	}

	private static void track(Set tasks, String id, boolean counted) {
		if (counted) {
			tasks.add(id);
		} else {
			tasks.remove(id);
		}
	}
	
	public void removeTaskNumObserver(IDownloadTaskNumObserver o){
		AppLog.trace("");
		listTaskNumObserver.remove(o);
	}
}
