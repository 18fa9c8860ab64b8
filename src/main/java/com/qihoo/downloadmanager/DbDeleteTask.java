/*
 * Deletes one download record and its saved file: the row whose id column equals the task id is
 * removed first, then the file at the save path.
 */
package com.qihoo.downloadmanager;

import com.qihoo.common.FileUtils;

class DbDeleteTask implements Runnable {
    final DownloadResDB dbHelper;
    final String taskId;
    final String savePath;

    DbDeleteTask(DownloadResDB dbHelper, String taskId, String savePath) {
        this.dbHelper = dbHelper;
        this.taskId = taskId;
        this.savePath = savePath;
    }

    public void run() {
        // Produces "id = ?", so the task id is bound as an argument and never spliced into the SQL
        // text.
        String format = String.format("%s = ?", new Object[]{"id"});
        this.dbHelper.database.delete(format, new String[]{this.taskId});
        FileUtils.deleteFile(this.savePath);
    }
}
