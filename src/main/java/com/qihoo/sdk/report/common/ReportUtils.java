/*
 * Gathers device, network, package and location facts for the reporting SDK, and supplies logging,
 * compression and service start-up helpers. The network type flows from getNetworkType through
 * classifyNetworkType into getUploadInterval, which picks an interval for that network from
 * ReportConfig. Report text is gzip-compressed and Base64-encoded by base64Encode, and
 * decodeBase64Gzip reverses both steps. Two static fields hold shared state: appKey caches the
 * manifest key once it is non-empty, and sequence feeds generateUniqueId. Failures during start-up
 * and decoding go to QHStatAgent.onError only when bit 2 of the report flags is set.
 */
package com.qihoo.sdk.report.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.event.LocationInfo;
import com.qihoo.sdk.report.network.NetworkService;
import com.qihoo.utils.HashUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 数据处理工具类。
 */
@SuppressLint("SimpleDateFormat")
public class ReportUtils {
    /**
     * Empty means not yet loaded. getAppKey reads the manifest only while this is empty, so with
     * no DC_APPKEY meta-data the manifest is read on every call.
     */
    private static String appKey = "";
    /**
     * Never reset while the process runs; each generateUniqueId call appends the current value and
     * then increments it.
     */
    private static long sequence = 0;

    /**
     * 将联网类型归类：1为2G，2为3G，3为4G，-101为WiFi，-1为无网络
     */
    private static int classifyNetworkType(int networkType) {
        // Values outside the listed types, including 0 for an unknown or non-mobile transport, are
        // reported as 0. The values -101 and -1 pass through unchanged from getNetworkType.
        int reportNetworkType = 0;
        // Example: NETWORK_TYPE_HSPAP gives 2 and NETWORK_TYPE_LTE gives 3. Any constant not
        // listed here, such as a newer mobile type, falls to default and gives 0.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                reportNetworkType = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                reportNetworkType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                reportNetworkType = 3;
                break;
            // These are the WiFi and no-network markers set by getNetworkType. They are kept so
            // that getUploadInterval can still single out WiFi.
            case -101:
                reportNetworkType = -101;
                break;
            case -1:
                reportNetworkType = -1;
                break;
            default:
                break;
        }
        return reportNetworkType;
    }

    /**
     * Returns 1, 2, 3, -101, -1 or 0. The value 0 covers unlisted mobile types, transports that
     * are neither WiFi nor mobile, and failures inside getNetworkType.
     */
    public static int getNetworkCategory(Context context) {
        return classifyNetworkType(getNetworkType(context));
    }

    /**
     * 获取每隔多长时间上传一次数据
     */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level) {
        long interval = 0;
        // 2G (category 1), no network (-1) and unknown (0) all share the default interval. For
        // example, an EDGE connection classifies as 1 and so reads getDefaultUploadInterval.
        switch (getNetworkCategory(context)) {
            case 2:
                interval = ReportConfig.get3GUploadInterval(context, level);
                break;
            case 3:
                interval = ReportConfig.get4GUploadInterval(context, level);
                break;
            case -101:
                interval = ReportConfig.getWifiUploadInterval(context, level);
                break;
            default:
                interval = ReportConfig.getDefaultUploadInterval(context, level);
                break;
        }
        return interval;
    }

    /**
     * 取得当前位置信息
     */
    public static LocationInfo getLocationInfo(Context context, boolean useLocationService) {
        LocationInfo locationInfo = new LocationInfo();

        try {
            if (useLocationService) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getAllProviders();
                // Each provider that has a last known fix overwrites the one before it. The result
                // therefore holds the fix from the last provider, in getAllProviders order, that
                // had one. The fields keep their LocationInfo defaults when no provider has a fix.
                // A failure such as a missing location permission is caught and logged, and the
                // partly filled object is returned.
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        locationInfo.latitude = (location.getLatitude() + "");
                        locationInfo.longitude = (location.getLongitude() + "");
                        continue;
                    }
                    logDebug("QHStatAgent", "location is null");
                }
            } else {
                logDebug("QHStatAgent", "mUseLocationService is false");
            }
        } catch (Exception ex) {
            logError("error", "", ex);
        }

        return locationInfo;
    }


    public static long getAvailableMemory(Context context) {
        // Stays -1 when the memory query fails; otherwise it becomes availMem, which is in bytes.
        long result = -1;
        try {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            result = mi.availMem;
        } catch (Exception ex) {

        }
        return result;
    }

    public static String getCurrentTime() {
        Date d = new Date();
        // A new formatter is made on every call, so no SimpleDateFormat is shared between threads.
        // It formats in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(d);
        return str;
    }

    /**
     * Builds the exception's toString followed by one tab-indented line for each stack frame.
     * Causes are not included.
     */
    public static String exceptionToString(Exception e) {
        String result = "";
        if (e == null) {
            result = "";
        } else {
            result = e.toString();
            if (e.getStackTrace() != null) {
                for (StackTraceElement itr : e.getStackTrace()) {
                    result += "\n\t" + itr.toString();
                }
            }
        }
        return result;
    }

    /**
     * Maps a few operator codes to display names. Any other code, and null, comes back unchanged.
     */
    public static String toOperatorName(String sOperator) {
        if (sOperator != null) {
            switch (sOperator) {
                case "46000":
                    sOperator = "中国移动";
                    break;
                case "46002":
                    sOperator = "中国移动";
                    break;
                case "46007":
                    sOperator = "中国移动";
                    break;
                case "46001":
                    sOperator = "中国联通";
                    break;
                case "46003":
                    sOperator = "中国电信";
                    break;
                default:
                    break;
            }
        }
        return sOperator;
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any IOException from close is swallowed, so a failed close never interrupts the
                // caller's cleanup.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Does nothing unless logging is enabled. Tags get the prefix "QHStatAgent_" unless they
     * already start with "QHStatAgent". Each message also goes to the log file.
     */
    public static void logDebug(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            if (!tag.startsWith("QHStatAgent")) {
                tag = "QHStatAgent_" + tag;
            }
            Log.d(tag, msg);
            writeLogToFile(tag + "\t" + msg);
        }
    }

    /**
     * Unlike logDebug, this runs whether or not logging is enabled. e must not be null, because
     * printStackTrace is called on it.
     */
    public static void logError(String tag, String msg, Throwable e) {
        if (!tag.startsWith("QHStatAgent")) {
            tag = "QHStatAgent_" + tag;
        }
        Log.e(tag, msg, e);
        writeLogToFile(tag + "\t" + msg + "\n" + Log.getStackTraceString(e));
        e.printStackTrace();
    }

    public static boolean isBitSet(long value, int bitFlag) {
        // Bit indexes above 63 count as unset, and because of the "> 0" test bit 63 never counts
        // as set. Example: value 4 with bitFlag 2 gives 1L<<2 & 4 = 4, so the result is true.
        boolean result = (bitFlag <= 63) && ((1l << bitFlag & value) > 0);
        return result;
    }

    public static boolean hasPermission(Context context, String name) {
        PackageManager pm = context.getPackageManager();
        // Checks the manifest grant for this app's own package name.
        return pm.checkPermission(name, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getNetworkType(Context context) {
        // Results are -101 for WiFi, -1 when no network is available and connected, the
        // TelephonyManager type for mobile, and 0 for other transports or any exception.
        int netType = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));

            NetworkInfo info = cm.getActiveNetworkInfo();
            if ((info != null) && (info.isAvailable()) && (info.isConnected())) {
                int nType = info.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = -101;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    netType = tm.getNetworkType();
                }
            } else {
                netType = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return netType;
    }

    public static String getCpuInfo() {
        String[] result = {"", ""};
        BufferedReader br = null;
        FileReader fr = null;
        try {
            //cpu型号
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr, 8192);
            // The first line of /proc/cpuinfo is split on whitespace, and the fields from index 2
            // on are joined, which skips the key and the colon. For example, "Processor : ARMv7
            // rev 1" gives "ARMv7 rev 1".
            String[] fields = br.readLine().split("\\s+");
            for (int i = 2; i < fields.length; i++) {
                result[0] = result[0] + fields[i] + " ";
            }
            //cpu频率
            fields = br.readLine().split("\\s+");
            result[1] += fields[2];
            br.close();
        } catch (IOException ex) {
            logError("error", "", ex);
        } finally {
            // Both are closed again after br.close(). The extra close is a no-op, and it still
            // covers the exception path.
            closeQuietly(br);
            closeQuietly(fr);
        }
        return result[0].trim();
    }

    /**
     * Returns the trimmed string form of the meta-data value, so an integer value becomes its
     * digits. It returns "" for a null context, a missing key, a null value or any lookup failure.
     */
    public static String getMetaData(Context context, String name) {
        if (context == null) {
            return "";
        }
        String str = "";
        try {
            PackageManager pm = context.getPackageManager();
            // Without GET_META_DATA ai.metaData is not filled in. If metaData is null, the exception
            // is caught and "" is returned.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                if (!ai.metaData.containsKey(name)) {
                    return "";
                }
                Object value = ai.metaData.get(name);
                if (value != null) {
                    str = value.toString().trim();
                }
                return str;
            }
        } catch (Exception e) {
            ReportUtils.logErrorMessage("QHStatAgent", "Could not read " + name + " meta-data from AndroidManifest.xml.");
            e.printStackTrace();
        }

        return str;
    }

    public static void handleStartup(Context context, boolean startImmediately) {
        try {
            // In manual mode nothing is started and only a debug line is written. Otherwise
            // NetworkService is started.
            if (QHConfig.isManualMode(context)) {
                ReportUtils.logDebug("isManualMode", "true");
            } else {
                if (QHStatAgent.isLoggingEnabled()) {
                    ReportUtils.logDebug("isManualMode", "false");
                }
                startNetworkService(context, startImmediately);
            }
        } catch (Exception ex) {
            // The exception is passed to QHStatAgent.onError only when bit 2 of the report flags
            // is set; otherwise it is dropped.
            if (ReportUtils.isBitSet(ReportConfig.getReportFlags(context), 2)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(ex), "dcsdk");
            }
        }
    }

    public static void logErrorMessage(String tag, String msg) {
        if (!tag.startsWith("QHStatAgent")) {
            tag = "QHStatAgent_" + tag;
        }
        Log.e(tag, msg);
        writeLogToFile(tag + "\t" + msg);
    }

    public static byte[] gzipCompress(String source) {
        ByteArrayOutputStream byteStream = null;
        try {
            // A null or empty source gives an empty array with no gzip header at all.
            if ((source == null) || (source.length() == 0)) {
                return new byte[0];
            }
            byteStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
            // getBytes uses the platform default charset, so decodeBase64Gzip's out.toString must
            // use the same charset to round-trip.
            gzipStream.write(source.getBytes());
            gzipStream.finish();
            gzipStream.close();
            byte[] bytes = byteStream.toByteArray();

            byteStream.close();

            return bytes;
        } catch (OutOfMemoryError ex) {
            // Errors from the VM come back as a plain Exception that carries only the error's
            // name, and IOException is rethrown unchanged. sneakyThrow lets both escape without a
            // throws clause.
            throw sneakyThrow(new Exception("OutOfMemoryError"));
        } catch (InternalError ex) {
            throw sneakyThrow(new Exception("InternalError"));
        } catch (StackOverflowError ex) {
            throw sneakyThrow(new Exception("StackOverflowError"));
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    public static String generateUniqueId() {
        // Concatenates the millisecond clock and the counter. For example, time 1000 with sequence
        // 5 gives "10005".
        return String.valueOf(System.currentTimeMillis()) + String.valueOf(sequence++);
    }

    public static String getImei2(Context context, String imei) {
        String sImei2 = "";
        try {
            // A stored value is returned as is. Only when none is stored is a hash built, saved
            // through ReportConfig.saveImei2, and its inputs recorded under "M2_Info".
            sImei2 = ReportConfig.getImei2(context);
            if (TextUtils.isEmpty(sImei2)) {
                // 合并imei、android_id和序列号生成哈希值，用来替代deviceId(IMEI)
                String sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
                String androidDevice = getSerialNumber();
                // A null Android id or serial number enters the hash as the text "null", because
                // string concatenation turns null into that text.
                sImei2 = HashUtils.hash(imei + sAndroidId + androidDevice);
                ReportConfig.saveImei2(context, sImei2);
                String m2 = "imei=" + imei + ", androidId=" + sAndroidId + ", serialNo=" + androidDevice + ", sImei2=" + sImei2;
                ReportUtils.logDebug("getIMEI2", m2);
                SharedPrefsUtil.put(context, "M2_Info", m2);
            }
        } catch (Exception e) {
            ReportUtils.logError("error", "", e);
            // Any failure gives "". Steps that already ran, such as the save, are not undone.
            sImei2 = "";
        }
        return sImei2;
    }

    public static String base64Encode(String str) throws UnsupportedEncodingException {
        // Compresses first and then Base64-encodes without line breaks, whatever the name
        // suggests. decodeBase64Gzip reverses this; a null or empty input gives "".
        return new String(Base64.encode(gzipCompress(str), Base64.NO_WRAP), "UTF-8");
    }

    public static void startNetworkService(Context context, boolean startImmediately) {
        try {
            Intent intent = new Intent(context, NetworkService.class);
            intent.putExtra("EnableLogging", QHStatAgent.isLoggingEnabled());
            // When startImmediately is false, the "immediately" extra is left out rather than set
            // to false.
            if (startImmediately) {
                intent.putExtra("immediately", true);
            }
            context.startService(intent);
        } catch (Exception ex) {
            if (ReportUtils.isBitSet(ReportConfig.getReportFlags(context), 2)) {
                QHStatAgent.onError(context, ReportUtils.exceptionToString(ex), "dcsdk");
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        context = context.getApplicationContext();
        boolean bOk = true;
        // Returns false when INTERNET is not granted, when there is no active network, or when
        // that network is not available. Each false case logs an error.
        if (hasPermission(context, Manifest.permission.INTERNET)) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // Only availability is required here, whereas getNetworkType also requires the
            // network to be connected.
            if ((info == null) || (!info.isAvailable())) {
                logErrorMessage("error", "Network error");
                bOk = false;
            }
        } else {
            logErrorMessage(" lost  permission", "lost----> android.permission.INTERNET");
            bOk = false;
        }
        return bOk;
    }

    /**
     * 获取序列号
     */
    private static String getSerialNumber() {
        String serialNumber = null;
        try {
            // SystemProperties is reached by reflection. Its get method is static, so the receiver
            // passed to invoke is ignored.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            serialNumber = (String) get.invoke(clazz, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure; getImei2 then folds that into its hash as "null".
        return serialNumber;
    }

    public static String getAppKey(Context context) {
        // Once a non-empty key is cached, later calls ignore context. setAppKey can replace the
        // cached key at any time.
        if (appKey.length() > 0) {
            return appKey;
        } else {
            appKey = getMetaData(context, "DC_APPKEY");
            return appKey;
        }
    }

    /**
     * 先Base64解码，再使用gzip进行解压缩
     */
    public static String decodeBase64Gzip(String gzipText) {
        String decodeStr = "";
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream ginzip = null;
        try {
            // Null or empty input is returned as is, so null stays null rather than becoming "".
            if ((gzipText == null) || (gzipText.length() == 0)) {
                return gzipText;
            }
            // 判断是否是合法的Base64字符串
            if (gzipText.length() % 4 > 0) {
                if (ReportUtils.isBitSet(ReportConfig.getReportFlags(ReportConfig.getContext()), 2)) {
                    QHStatAgent.onError(ReportConfig.getContext(), "Not a valid Base64 format\n" + gzipText, "dcsdk");
                }
                return "";
            }
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(Base64.decode(gzipText.getBytes(), Base64.NO_WRAP));
            ginzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int offset = 0;
            // Copies the decompressed bytes in 256-byte chunks until read returns -1 at the end of
            // the stream.
            while ((offset = ginzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
            decodeStr = out.toString();
        } catch (OutOfMemoryError ex) {
            throw sneakyThrow(new Exception("OutOfMemoryError"));
        } catch (InternalError ex) {
            throw sneakyThrow(new Exception("InternalError"));
        } catch (StackOverflowError ex) {
            throw sneakyThrow(new Exception("StackOverflowError"));
        } catch (Exception ex) {
            if (ReportUtils.isBitSet(ReportConfig.getReportFlags(ReportConfig.getContext()), 2)) {
                QHStatAgent.onError(ReportConfig.getContext(), ReportUtils.exceptionToString(ex), "dcsdk");
            }
            ex.printStackTrace();
        } finally {
            if (ginzip != null) {
                try {
                    ginzip.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return decodeStr;
    }

    public static String getChannel(Context context) {
        // A channel saved under "channel" wins over the DC_CHANNEL meta-data. An empty saved
        // string still counts as saved, because only null falls back.
        String str = ContextPrefs.getString(context, "channel", null);

        if (str == null) {
            str = getMetaData(context, "DC_CHANNEL");
        }

        return str;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /**
     * 获取Activity的名称
     */
    public static String getContextClassName(Context context) {
        if (context == null) {
            return "";
        }
        String str = context.toString();
        // Takes the text between the last dot and the first "@" of the default toString. For
        // example, "com.example.MainActivity@4a3b" gives "MainActivity". substring throws when
        // there is no "@" or when the last dot comes after it.
        return str.substring(str.lastIndexOf(".") + 1, str.indexOf("@"));
    }

    public static String encryptString(String content) {
        return HashUtils.hash(content);
    }

    /**
     * 获取当前运行页面。
     */
    public static String getTopActivityName(Context context) {
        if (context == null) {
            return "";
        }
        String topActivity = "";

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (ReportUtils.hasPermission(context, Manifest.permission.GET_TASKS)) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
            ComponentName topComponent = runningTaskInfos.get(0).topActivity;
            // getShortClassName drops the package prefix when the activity belongs to the app's
            // own package.
            topActivity = topComponent.getShortClassName();
        } else {
            ReportUtils.logErrorMessage("lost permission", Manifest.permission.GET_TASKS);
        }
        return topActivity;
    }

    /**
     * 写日志到文件
     */
    private static void writeLogToFile(String msg) {
        try {
            String filePath = ReportConfig.getLogFilePath();
            // The file is opened in append mode and closed on every call. Each line holds the
            // time, pid-tid and the message, separated by tabs.
            FileOutputStream fileout = new FileOutputStream(filePath, true);
            PrintStream p = new PrintStream(fileout);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            p.println(sdf.format(new Date()) +
                    "\t" + android.os.Process.myPid() +
                    "-" + android.os.Process.myTid() +
                    "\t" + msg);
            p.close();
        } catch (Exception e) {
            // Any write failure is printed and the message is dropped, so logging never throws to
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * 获得操作系统版本信息
     */
    public static String getOsVersion(Context context) {
        String osVersion = null;
        // Returns null unless READ_PHONE_STATE is granted.
        if (ReportUtils.hasPhoneStatePermission(context)) {
            osVersion = Build.VERSION.RELEASE;
            ReportUtils.logDebug("android_osVersion", "OsVersion" + osVersion);
        } else {
            ReportUtils.logErrorMessage("android_osVersion", "OsVersion get failed");
        }
        return osVersion;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null device id becomes "", as does one the platform refuses (no phone-state permission,
        // or a system that keeps it from apps). It only matters when no derived id has been stored
        // yet.
        String sImei = "";
        try {
            // getDeviceId is called twice: once for the null test and once for the value.
            sImei = telephonyManager.getDeviceId() == null ? "" : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // Left "": the derived id is made without it.
        }
        // Returns the derived id from getImei2, not the raw device id.
        return getImei2(context, sImei);
    }

    /**
     * 判断是否有READ_PHONE_STATE权限
     */
    public static boolean hasPhoneStatePermission(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static int getLocalReportPolicy(Context context) {
        // Reads from the "QH_SDK_ReportPolicy" file with a default of 1. The value is narrowed to
        // int, so a stored long outside int range wraps.
        return (int) SharedPrefsUtil.getLong("QH_SDK_ReportPolicy", context, "local_report_policy", Long.valueOf(1)).longValue();
    }

    /**
     * 获取app名称
     */
    public static String getAppName(Context context) {
        String appName;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            // Any failure gives "" and is logged with its stack trace.
            appName = (String) pm.getApplicationLabel(info);
        } catch (Exception e) {
            appName = "";
            ReportUtils.logError("AppName", "Exception", e);
        }
        return appName;
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty versionName becomes "". A failed lookup also leaves "".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            ReportUtils.logError("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static int getVersionCode(Context ctx) {
        // Stays 0 when ctx is null or the package lookup fails.
        int versionCode = 0;
        if (ctx != null) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
                versionCode = packInfo.versionCode;
            } catch (Exception e) {
                ReportUtils.logError("QHStatAgent", "Exception", e);
            }
        }
        return versionCode;
    }

    /**
     * 停止服务
     */
    public static void stopReportService(Context context) {
        Intent intent = new Intent(context, NetworkService.class);
        // A started service is not reference-counted, so one stop ends NetworkService no matter
        // how many start calls came before.
        context.stopService(intent);
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown unchanged. Callers write
        // "throw sneakyThrow(...)" so the compiler sees their code path end.
        throw (T) thrown;
    }

}
