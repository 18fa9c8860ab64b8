package com.qihoo.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.appstore.utils.GlobalObjs;
import com.qihoo.download.base.QHDownloadResInfo;

import java.util.HashMap;

/**
 * The download records, one row per task id in DownloadDbSchema's table. Every read and write runs
 * on GlobalObjs.threadManager's downloadThread, in the order asked.
 */
public class DownloadResDB {
    private static final String DB_NAME = "download.db";
    private static final String TABLE = "download";

    final Database database;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadResDB(Context context) {
        this.database = new Database(context);
    }

    public static ContentValues toContentValues(QHDownloadResInfo info) {
        return QHDownloadResInfo.composeValue(info);
    }

    /** Writes the task's row, replacing the one with the same id. */
    public void insert(QHDownloadResInfo info) {
        GlobalObjs.threadManager.downloadThread.post(new DbInsertTask(this, info));
    }

    /** Removes the task's row and its saved file. */
    public void delete(QHDownloadResInfo info) {
        GlobalObjs.threadManager.downloadThread.post(new DbDeleteTask(this, info.id, info.savePath));
    }

    /** Reads every row, then hands the map (id to record) to listener on the main thread. */
    public void load(final DbLoadListener listener) {
        GlobalObjs.threadManager.downloadThread.post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, QHDownloadResInfo> map = new HashMap<String, QHDownloadResInfo>();
                Cursor cursor = database.getReadableDatabase().rawQuery(DownloadDbSchema.SELECT_ALL_SQL, null);
                try {
                    while (cursor.moveToNext()) {
                        QHDownloadResInfo info = QHDownloadResInfo.queryData(cursor);
                        map.put(info.id, info);
                    }
                } finally {
                    cursor.close();
                }
                mainHandler.post(new DbLoadFinishNotifier(DownloadResDB.this, listener, map));
            }
        });
    }

    static class Database extends SQLiteOpenHelper {

        Database(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DownloadDbSchema.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(DownloadDbSchema.DROP_TABLE_SQL);
            onCreate(db);
        }

        void insert(ContentValues values) {
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        int delete(String where, String[] args) {
            return getWritableDatabase().delete(TABLE, where, args);
        }
    }
}
