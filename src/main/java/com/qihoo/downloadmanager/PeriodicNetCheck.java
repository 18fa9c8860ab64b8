package com.qihoo.downloadmanager;

// Runs the network check and reschedules itself with the same delay.
class PeriodicNetCheck implements Runnable {
    private final int delayMillis;
    final DownloadNetWatcher watcher;

    PeriodicNetCheck(DownloadNetWatcher downloadNetWatcher, int delayMillis) {
        this.watcher = downloadNetWatcher;
        this.delayMillis = delayMillis;
    }

    public void run() {
        this.watcher.checkNetwork();
        // Rescheduling is unconditional, so once started this loop has no exit of its own. The
        // delay stays fixed.
        this.watcher.handler.postDelayed(new PeriodicNetCheck(this.watcher, this.delayMillis), this.delayMillis);
    }
}
