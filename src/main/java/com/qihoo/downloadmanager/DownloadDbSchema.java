/*
 * Holds the SQL strings for the single table named download: create, delete all rows, drop, and
 * select every row.
 */
package com.qihoo.downloadmanager;

public class DownloadDbSchema {
    /**
     * The 40 positional placeholders take the column names in array order, so adding a column
     * needs a new placeholder and a name at the matching position. The id column is the primary
     * key, so there is at most one row per task id. IF NOT EXISTS lets this statement run again
     * without error.
     */
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS download(%1$s TEXT PRIMARY KEY, %2$s BIGINT, %3$s TEXT, %4$s TEXT, %5$s TEXT, %6$s BIGINT, %7$s BIGINT, %8$s BIGINT, %9$s INTEGER, %10$s INTEGER, %11$s TEXT, %12$s TEXT, %13$s TEXT, %14$s INTEGER, %15$s TEXT,%16$s TEXT,%17$s TEXT, %18$s TEXT,%19$s TEXT, %20$s TEXT, %21$s TEXT,%22$s INTEGER, %23$s INTEGER, %24$s INTEGER, %25$s INTEGER, %26$s INTEGER,%27$s INTEGER,%28$s INTEGER, %29$s INTEGER, %30$s TEXT, %31$s TEXT, %32$s TEXT,%33$s BIGINT,%34$s TEXT,%35$s TEXT,%36$s TEXT, %37$s TEXT,%38$s TEXT,%39$s TEXT,%40$s TEXT);", new Object[]{"id", "size", "md5", "downloadUrl", "savedPath", "currentBytes", "totalBytes", "startDownloadTime", "control", "downloadStatus", "mimeType", "resId", "name", "resType", "signmd5", "version", "versionCode", "p2pDownloadUrl", "desDownloadUrl", "logoUrl", "largelogoUrl", "onlyToDataDir", "autoInstall", "onlySilentInstall", "notVisible", "needCheckAfterDownload", "isUpdateSilentTask", "isHistoryInstall", "taskType", "downloadFrom", "encodeType", "wholeApkMd5", "wholeApkSize", "wholeApkUrl", "downloadStatUrlPara", "extra", "extra1", "extra2", "extra3", "data"});
    /**
     * Has no WHERE clause, so it removes every row in the table.
     */
    public static String DELETE_SQL = ("delete from download ");
    public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS download ";
    public static String SELECT_ALL_SQL = "select * from download";
}
