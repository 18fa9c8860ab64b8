package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.config.ConfigData;

/**
 * Settings of the statistics SDK: where packets go, how often and how much is kept.
 */
public class ReportConfig {

    /**
     * Where packets are posted. Settings: the start (or a test) points them at a real server
     * before the first upload; HttpNetwork keeps its own copy of REPORT_URL once it is loaded.
     */
    public static String REPORT_URL = "http://report.example/sdk/report";
    public static String ALT_REPORT_URL = "http://report-alt.example/sdk/report";

    /**
     * Folder of the SDK's files, under the app's files folder and under the storage root.
     */
    public static final String reportDirName = "qhreport/";

    private static final long MINUTE = 60 * 1000L;
    private static final long MB = 1024 * 1024L;

    /**
     * Server-side switches of the SDK (bit 0: send the last server address, bit 2: report the
     * SDK's own errors). None is set in this build.
     */
    private static final long FLAGS = 0L;

    /**
     * All switches on: every header field is sent and closed sessions are reported (index 12).
     */
    private static final ConfigData SWITCHES = new ConfigData(-1L);

    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static long getOptionFlags(Context c) {
        return FLAGS;
    }

    public static long getReportFlags(Context c) {
        return FLAGS;
    }

    public static long getErrorReportFlags(Context c) {
        return FLAGS;
    }

    public static ConfigData getCounterFlags(Context c) {
        return SWITCHES;
    }

    public static ConfigData getReportSwitches(Context c) {
        return SWITCHES;
    }

    /**
     * The digits name the channels tried in turn; 1 is HTTP.
     */
    public static String getNetworkChannelConfig(Context c) {
        return "1";
    }

    /**
     * Time between upload passes: the default level's interval on the current network.
     */
    public static long getUploadInterval(Context c) {
        return ReportUtils.getUploadInterval(c, DataUploadLevel.L5);
    }

    public static long getWifiUploadInterval(Context c, DataUploadLevel level) {
        return levelInterval(level, 1);
    }

    public static long get4GUploadInterval(Context c, DataUploadLevel level) {
        return levelInterval(level, 2);
    }

    public static long get3GUploadInterval(Context c, DataUploadLevel level) {
        return levelInterval(level, 5);
    }

    public static long getDefaultUploadInterval(Context c, DataUploadLevel level) {
        return levelInterval(level, 10);
    }

    /**
     * L5 waits the given minutes; L9 data is held four times as long.
     */
    private static long levelInterval(DataUploadLevel level, long minutes) {
        return (level == DataUploadLevel.L9 ? 4 : 1) * minutes * MINUTE;
    }

    public static long getSessionContinueMillis(Context c) {
        return 30 * 1000L;
    }

    /**
     * Below this much free storage the SDK deletes its data files and writes nothing.
     */
    public static long getMinStorageSize() {
        return MB;
    }

    public static long getMinFreeStorage() {
        return MB;
    }

    /**
     * Length of an encoded record at which it is closed and a new one is started.
     */
    public static int getMaxPacketSize() {
        return 16 * 1024;
    }

    public static long getMaxBackupSize() {
        return MB;
    }

    public static long getMaxCacheFileSize() {
        return 2 * MB;
    }

    public static String getAppVersion() {
        return ReportUtils.getVersionName(context);
    }

    /**
     * The app version of the stored data: the version that last sent, saved by ReportSender as
     * LastVersion.
     */
    public static String getDataVersion() {
        return SharedPrefsUtil.getString(context, "LastVersion", getAppVersion());
    }

    public static String getLogFilePath() {
        return StorageFileUtil.joinPath(StorageFileUtil.getFilesDirPath(context), "sdk.log");
    }

    public static String getImei2(Context c) {
        return SharedPrefsUtil.getString(c, "imei2", "");
    }

    public static void saveImei2(Context c, String imei2) {
        SharedPrefsUtil.put(c, "imei2", imei2);
    }

    public static long getSendCount(Context c) {
        return SharedPrefsUtil.getLong(c, "SendCount", 0L);
    }

    public static void saveSendCount(Context c, long count) {
        SharedPrefsUtil.put(c, "SendCount", count);
    }
}
