package com.android.downloader.core;

import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.download.base.DownloadConsts;
import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.downloadmanager.DownloadManager;
import com.qihoo.utils.ArgChecks;
import com.qihoo.utils.TimeUtils;

/**
 * Removes the download engine's old finished tasks, by the rules the client prunes its own records
 * with: on the data partition once first downloaded over two days ago with the file unchanged for a
 * day, elsewhere over fourteen days and seven days.
 */
public class DownloadTaskCleaner {

    public static void cleanOldTasks() {
        String dataDir = Environment.getDataDirectory().getPath();
        DownloadManager manager = DownloadManager.getInstance();
        for (QHDownloadResInfo info : manager.getDownloadMap().values()) {
            if (!DownloadConsts.isStatusCompleted(info.mStatus)) {
                continue;
            }
            long days = !TextUtils.isEmpty(info.savePath) && info.savePath.startsWith(dataDir) ? 1 : 7;
            if (TimeUtils.currentTimeSeconds() - info.firstDownloadTime > 2 * days * 24 * 3600
                    && TimeUtils.currentTimeMillis() - ArgChecks.getLastModified(info.savePath) > days * 24 * 3600 * 1000) {
                manager.cancelDownload(info);
            }
        }
    }
}
