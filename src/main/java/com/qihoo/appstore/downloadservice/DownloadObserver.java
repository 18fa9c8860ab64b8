package com.qihoo.appstore.downloadservice;

/**
 * A listener that also wants to hear when a task joins or leaves the download queue.
 */
public interface DownloadObserver {
    void onQueueChange(int status, String extraMessage);
}
