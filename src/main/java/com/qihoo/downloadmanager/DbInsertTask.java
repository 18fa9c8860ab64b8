/*
 * Inserts one download record built from a QHDownloadResInfo by way of
 * DownloadResDB.toContentValues. In debug builds an empty download URL aborts the task with an
 * exception before the insert. SQLite and argument errors are printed and reported to
 * CrashReporter instead of being rethrown, so whoever runs the task sees no failure.
 */
package com.qihoo.downloadmanager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.qihoo.download.base.QHDownloadResInfo;
import com.qihoo.utils.AppLog;
import com.qihoo.utils.StringUtils;
import com.qihoo.utils.errors.CrashReporter;

class DbInsertTask implements Runnable {
    final DownloadResDB dbHelper;
    final QHDownloadResInfo resInfo;

    DbInsertTask(DownloadResDB dbHelper, QHDownloadResInfo resInfo) {
        this.dbHelper = dbHelper;
        this.resInfo = resInfo;
    }

    public void run() {
        AppLog.debug("DownloadResDB", "insert " + this.resInfo.id + " " + this.resInfo.mStatus + " mTotalBytes: " + this.resInfo.mTotalBytes + this.resInfo.savePath);
        ContentValues values = DownloadResDB.toContentValues(this.resInfo);
        // Only debug builds throw here; otherwise a row with an empty URL is still inserted.
        if (StringUtils.isNullOrEmpty(this.resInfo.downloadUrl) && AppLog.isDebug()) {
            throw new RuntimeException("downloadresdb.java insert downloadUrl null ", new RuntimeException());
        }
        try {
            this.dbHelper.database.insert(values);
        } catch (SQLiteException e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            CrashReporter.getInstance().report(e);
        }
    }
}
