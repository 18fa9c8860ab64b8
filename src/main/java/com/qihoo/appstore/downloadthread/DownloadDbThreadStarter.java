/*
 * startThread starts the worker thread held by GlobalObjs.threadManager, not the WorkThread that
 * each instance creates in its field.
 */
package com.qihoo.appstore.downloadthread;

import com.qihoo.appstore.utils.GlobalObjs;
import com.qihoo.utils.thread.WorkThread;

public class DownloadDbThreadStarter {

	public WorkThread downloadThread = new WorkThread("download_db_thead");

	public static void startThread() {
		GlobalObjs.threadManager.downloadThread.start();
	}

}
