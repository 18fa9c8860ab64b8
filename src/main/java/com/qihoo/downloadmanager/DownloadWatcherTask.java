package com.qihoo.downloadmanager;

import com.android.downloader.core.DownloadController;

// Runs one monitoring pass and reschedules itself with the same interval.
class DownloadWatcherTask implements Runnable {
    private int intervalMs;
    final DownloadWatcher monitor;
    private DownloadController task;

    DownloadWatcherTask(DownloadWatcher downloadWatcher, int intervalMs, DownloadController task) {
        this.monitor = downloadWatcher;
        this.intervalMs = intervalMs;
        this.task = task;
    }

    public void run() {
        this.monitor.monitorTasks(this.task);
        // Each pass posts a new task with the same interval and controller, so monitoring has no
        // exit of its own.
        this.monitor.handler.postDelayed(new DownloadWatcherTask(this.monitor, this.intervalMs, this.task), this.intervalMs);
    }
}
