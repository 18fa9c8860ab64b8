/*
 * Watches a DownloadController's download map on the main looper and tells the controller when no
 * download has been active for three checks in a row. startMonitor posts a DownloadWatcherTask,
 * which calls monitorTasks and then posts a new task with the same interval. Each call to
 * startMonitor starts its own repeating chain. The result of each check goes into the static
 * hasActiveTask, and the idle streak is kept in noTaskTimes.
 */
package com.qihoo.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.android.downloader.core.DownloadController;
import com.qihoo.common.debug.DebugDumper;
import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.ProcessUtils;

import java.util.Iterator;
import java.util.Map;

public class DownloadWatcher {
    private static final String TAG = "DownloadService_DownloadWatcher";
    /**
     * Static, so every watcher instance writes the same flag, and the most recent check wins.
     */
    public static boolean hasActiveTask = false;
    /**
     * Resets to 0 whenever a check finds an active task.
     */
    private int noTaskTimes = 0;
    /**
     * Bound to the main looper, so monitorTasks and its rescheduling run on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    // Counts consecutive checks without an active task and notifies the controller on the third one.
    final void monitorTasks(DownloadController controller) {
        Iterator it = controller.getDownloadMap().entrySet().iterator();
        AppLog.debug(TAG, "MoniterImp() begin " + Process.myPid() + " nNoTaskTimes: " + this.noTaskTimes);
        boolean hasTask;
        while (true) {
            // An empty map, or one holding only paused or completed entries, counts as idle.
            if (!it.hasNext()) {
                hasTask = false;
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            QHDownloadResInfo info = (QHDownloadResInfo) entry.getValue();
            // Paused and completed statuses don't count as active. The first other entry ends the
            // scan.
            if (info.mStatus != DownloadConsts.Status.STATUS_PAUSED && !DownloadConsts.isStatusCompleted(info.mStatus)) {
                AppLog.debug(TAG, "MoniterImp processId:" + Process.myPid() + " " + ProcessUtils.getCurrentProcessName() + " " + info.downloadUrl + " " + info.resName);
                hasTask = true;
                break;
            }
        }
        hasActiveTask = hasTask;
        if (hasActiveTask) {
            this.noTaskTimes = 0;
        } else {
            this.noTaskTimes++;
            // At the normal 30-second interval, idle checks count 1, 2, 3, and the third one
            // notifies about 90 seconds after the streak began. Later idle checks only log an
            // error until an active check resets the count.
            if (this.noTaskTimes == 3) {
                AppLog.debug(TAG, "notifyNoConnction processId:" + Process.myPid() + " " + ProcessUtils.getCurrentProcessName() + " " + this.noTaskTimes);
                controller.notifyNoConnection();
            } else if (this.noTaskTimes > 3) {
                AppLog.error(TAG, "moniter error" + Process.myPid() + " " + ProcessUtils.getCurrentProcessName() + " " + this.noTaskTimes);
            }
        }
        if (AppLog.isDumpEnabled(AppContext.getContext())) {
            DebugDumper.dump(true, AppLog.getDumpOption());
        }
    }

    public void onKillProcess() {
        AppLog.debug(TAG, "MoniterImp killprocess " + Process.myPid() + " " + ProcessUtils.getCurrentProcessName());
    }

    public void startMonitor(DownloadController controller) {
        AppLog.debug(TAG, "Moniter start " + Process.myPid());
        // The first check runs one interval after this call, after 30 seconds normally and after 3
        // seconds in debug builds.
        int intervalMs = 30000;
        if (AppLog.isDebug()) {
            intervalMs = 3000;
        }
        this.handler.postDelayed(new DownloadWatcherTask(this, intervalMs, controller), intervalMs);
    }
}
