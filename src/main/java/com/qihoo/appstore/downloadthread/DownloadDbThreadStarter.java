package com.qihoo.appstore.downloadthread;

import com.qihoo.appstore.utils.GlobalObjs;
import com.qihoo.utils.thread.WorkerThread;

public class DownloadDbThreadStarter {

	public WorkerThread downloadThread = new WorkerThread("download_db_thead");

	/**
	 * Starts the worker held by GlobalObjs.threadManager, not this instance's downloadThread
	 * field.
	 */
	public static void startThread() {
		GlobalObjs.threadManager.downloadThread.start();
	}

}
