package com.qihoo.downloadmanager;

import com.qihoo.common.FileUtils;

class DbDeleteTask implements Runnable {
    final DownloadResDB dbHelper;
    final String taskId;
    final String savePath;

    DbDeleteTask(DownloadResDB downloadResDB, String str, String str2) {
        this.dbHelper = downloadResDB;
        this.taskId = str;
        this.savePath = str2;
    }

    public void run() {
        String format = String.format("%s = ?", new Object[]{"id"});
        this.dbHelper.database.delete(format, new String[]{this.taskId});
        // The saved file is deleted after the row, whether or not any row matched taskId.
        FileUtils.deleteFile(this.savePath);
    }
}
