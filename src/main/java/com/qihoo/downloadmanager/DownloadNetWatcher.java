/*
 * Pauses the running downloads when the device has no connected network. The check runs on a
 * main-looper handler; startMonitor schedules the first one five seconds later.
 * shouldPauseDownloads decides whether to pause: it is true only with no connected network and at
 * least one downloading task. pauseDownloads then acts on that answer against the same shared
 * download map.
 */
package com.qihoo.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppContext;
import com.qihoo.utils.AppLog;

/**
 * Checks the network every few seconds while the manager runs, and pauses the running downloads
 * once no network is connected.
 */
public class DownloadNetWatcher {
    private static final int CHECK_INTERVAL_MS = 5000;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final DownloadManager manager;

    DownloadNetWatcher(DownloadManager manager) {
        this.manager = manager;
    }

    void startMonitor() {
        handler.postDelayed(new PeriodicNetCheck(this, CHECK_INTERVAL_MS), CHECK_INTERVAL_MS);
    }

    void checkNetwork() {
        new NetMonitorCheck(this).run();
    }

    /** True when no network is connected while some task downloads or waits to. */
    boolean shouldPauseDownloads() {
        // A missing connectivity service gives null info, so it counts as offline just like an
        // unconnected network.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return false;
        }
        // An empty map or one with no downloading task gives false, so there is nothing to pause.
        for (QHDownloadResInfo task : manager.getDownloadMap().values()) {
            if (DownloadConsts.isStatusDownloading(task.mStatus)) {
                return true;
            }
        }
        return false;
    }

    void pauseDownloads() {
        for (QHDownloadResInfo task : manager.getDownloadMap().values()) {
            if (DownloadConsts.isStatusDownloading(task.mStatus)) {
                AppLog.debug("DownloadNetWatcher", "no network, pause " + task.id);
                // The error code is set before pauseDownload, so the record already holds the
                // no-network reason when the manager pauses it.
                task.mErrorCode = DownloadConsts.ErrCode.ERR_NO_ACTIVE_NET_WHEN_DOWNLOADING;
                manager.pauseDownload(task);
            }
        }
    }
}
