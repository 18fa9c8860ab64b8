/*
 * Runs on DownloadNetWatcher's handler after NetMonitorCheck posts it, and pauses downloads
 * through that check's watcher.
 */
package com.qihoo.downloadmanager;

import com.qihoo.utils.AppLog;

class NetMonitorPause implements Runnable {
    final NetMonitorCheck parent;

    NetMonitorPause(NetMonitorCheck netMonitorCheck) {
        this.parent = netMonitorCheck;
    }

    public void run() {
        AppLog.debug("DownloadNetWatcher", "netMonitor pause ");
        this.parent.watcher.pauseDownloads();
    }
}
