/*
 * Carries the watcher, interval and controller into each monitoring pass posted on
 * DownloadWatcher's main-looper handler.
 */
package com.qihoo.downloadmanager;

import com.android.downloader.core.DownloadController;

// Runs one monitoring pass and reschedules itself with the same interval.
class DownloadWatcherTask implements Runnable {
    private int intervalMs;
    final DownloadWatcher monitor;
    private DownloadController controller;

    DownloadWatcherTask(DownloadWatcher downloadWatcher, int intervalMs, DownloadController controller) {
        this.monitor = downloadWatcher;
        this.intervalMs = intervalMs;
        this.controller = controller;
    }

    public void run() {
        this.monitor.monitorTasks(this.controller);
        // Reposts only after monitorTasks returns, so an exception thrown there ends the chain.
        this.monitor.handler.postDelayed(new DownloadWatcherTask(this.monitor, this.intervalMs, this.controller), this.intervalMs);
    }
}
