package com.qihoo.downloadmanager;

import com.qihoo.utils.AppLog;

// Checks the network state and, if downloads have to be paused, does so on the watcher's handler.
class NetMonitorCheck implements Runnable {
    final DownloadNetWatcher watcher;

    NetMonitorCheck(DownloadNetWatcher downloadNetWatcher) {
        this.watcher = downloadNetWatcher;
    }

    public void run() {
        AppLog.debug("DownloadNetWatcher", "netMonitor begin ");
        // The check runs on whatever thread calls run. Only the pause is posted to the handler,
        // and nothing is posted when no pause is needed.
        if (this.watcher.shouldPauseDownloads()) {
            AppLog.debug("DownloadNetWatcher", "netMonitor middle ");
            this.watcher.handler.post(new NetMonitorPause(this));
        }
    }
}
