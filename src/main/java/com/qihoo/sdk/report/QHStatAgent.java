package com.qihoo.sdk.report;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportJsonBuilder;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.event.CustomEvent;
import com.qihoo.sdk.report.event.LocationInfo;
import com.qihoo.sdk.report.storage.StoreManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Entry point of the statistics SDK: events and errors are stored through StoreManager in the file
 * of their upload level, and the stores start the upload service as the report policy says.
 */
public class QHStatAgent {

    /**
     * Upload level of a record. L5 is the default data file; other levels have their own file,
     * which joins the upload once the level's interval has passed.
     */
    public enum DataUploadLevel {
        L5, L9
    }

    /**
     * Which devices record an event. A records it on every device.
     */
    public enum SamplingPlan {
        A
    }

    private static volatile boolean loggingEnabled = false;
    private static volatile boolean debugMode = false;
    private static volatile boolean uploadFailed = false;

    /**
     * appKey replaces the DC_APPKEY meta-data when it is not empty. In debug mode a new session
     * uploads at once; in manual mode the upload service is never started by the SDK.
     */
    public static void init(Context context, String appKey, boolean logging, boolean debug, boolean manualMode) {
        ReportConfig.init(context);
        loggingEnabled = logging;
        debugMode = debug;
        QHConfig.setManualMode(manualMode);
        if (appKey != null && appKey.length() > 0) {
            ReportUtils.setAppKey(appKey);
        }
        StoreManager.init(context);
    }

    /**
     * Records one custom event: a session older than the continue window is closed first, then the
     * event is appended under "event" in the level's file and the session is kept alive.
     */
    public static void onEvent(Context context, String key, HashMap seg, int acc, Long dur,
                               DataUploadLevel level, SamplingPlan plan) {
        try {
            SessionManager.refreshSession(context);
            JSONObject json = ReportJsonBuilder.buildCustomEventJson(new CustomEvent(key, null, seg, acc, dur));
            StoreManager.saveEvent(context, json, true, level);
            SessionManager.saveSessionTime(context, System.currentTimeMillis());
        } catch (Exception e) {
            ReportUtils.logError("QHStatAgent", "onEvent " + key, e);
        }
    }

    /**
     * Stores an exception record; records with the same text are grouped under its hash.
     */
    public static void onError(Context context, String error, String levelName) {
        try {
            JSONObject record = ReportJsonBuilder.buildErrorJsonWithContext(error, context, levelName);
            StoreManager.saveException(context, ReportUtils.encryptString(error), record, true);
        } catch (Exception e) {
            ReportUtils.logError("QHStatAgent", "onError", e);
        }
    }

    /**
     * The header of a packet, read from the device. ReportFileStore.removeFilteredFields drops the
     * fields that the header config disables.
     */
    public static JSONObject getClientDataJSONObject(Context context, boolean isException) {
        JSONObject header = new JSONObject();
        try {
            JsonUtil.put(header, "k", ReportUtils.getAppKey(context));
            JsonUtil.put(header, "ch", ReportUtils.getChannel(context));
            JsonUtil.put(header, "vn", ReportUtils.getVersionName(context));
            JsonUtil.put(header, "ov", ReportUtils.getOsVersion(context));
            JsonUtil.put(header, "mo", Build.MODEL);
            JsonUtil.put(header, "bo", Build.BOARD);
            JsonUtil.put(header, "br", Build.BRAND);
            JsonUtil.put(header, "mf", Build.MANUFACTURER);
            JsonUtil.put(header, "u", Build.USER);
            JsonUtil.put(header, "tag", Build.TAGS);
            JsonUtil.put(header, "co", ReportUtils.getNetworkCategory(context));
            JsonUtil.put(header, "ma", ReportUtils.getAvailableMemory(context));
            JsonUtil.put(header, "lt", ReportUtils.getCurrentTime());
            JsonUtil.put(header, "tt", ReportConfig.getSendCount(context));
            JsonUtil.put(header, "sn", 0);
            JsonUtil.put(header, "ex", isException ? 1 : 0);
            LocationInfo location = ReportUtils.getLocationInfo(context,
                    ReportUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
            JsonUtil.put(header, "la", location.latitude);
            JsonUtil.put(header, "lo", location.longitude);
            JsonUtil.put(header, "cp", ReportUtils.getCpuInfo());
            // Last, as the phone readings may be refused (SecurityException) on newer systems.
            if (ReportUtils.hasPhoneStatePermission(context)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                JsonUtil.put(header, "op", ReportUtils.toOperatorName(tm.getNetworkOperator()));
                JsonUtil.put(header, "im", ReportUtils.getDeviceId(context));
            }
        } catch (Exception e) {
            ReportUtils.logError("QHStatAgent", "client data", e);
        }
        return header;
    }

    public static boolean isDebugMode(Context context) {
        return debugMode;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isUploadFailed() {
        return uploadFailed;
    }

    public static void setUploadFailed(boolean failed) {
        uploadFailed = failed;
    }
}
