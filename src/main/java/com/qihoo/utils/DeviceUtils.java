/*
 * Collects device, hardware and app identifiers, caching most of them in static fields and several
 * in SharedPrefsUtils under fixed keys so they survive restarts. loadDeviceId supplies the base
 * value: getImei, getStatus and getImeiMd5 hash it, alone or with the Android id and serial
 * number, then store the hash. getHardware reads /proc/cpuinfo and may replace the hardware name
 * through isDualSim, isMtkChip and getGeminiValue. The other getters wrap Build, display, package
 * and memory queries, and most return an empty string or null instead of throwing.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.qihoo.storage.SharedPrefsProvider;
import com.qihoo.utils.reflect.ReflectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class DeviceUtils {

    /**
     * Every call to getStatus and getImei reassigns status and imei; imeiMd5 also serves as the
     * first-level cache for getImeiMd5.
     */
    private static String status = null;
    private static String imei = null;
    private static String imeiMd5 = null;
    public static int mode = 0;
    public static int counter = 0;
    /**
     * Lowercased copies of Build fields, taken once when the class loads.
     */
    private final static int sdkInt = Build.VERSION.SDK_INT;
    private final static String product = Build.PRODUCT.toLowerCase();
    private final static String model = Build.MODEL.toLowerCase();
    private final static String brand = Build.BRAND.toLowerCase();
    private final static String manufacturer = Build.MANUFACTURER.toLowerCase();
    private final static String host = Build.HOST.toLowerCase();
    private final static String display = Build.DISPLAY.toLowerCase();
    private final static String fingerprint = Build.FINGERPRINT.toLowerCase();
    private static String miuiVersion = null;
    private static String androidId = null;
    private static String versionName = null;
    private static String appId = null;


    /**
     * -1 means not yet computed; getMemoryLevel replaces it with 1, 2 or 3.
     */
    private static int memoryLevel = -1; // 默认

    /**
     * Returns null if URL encoding throws; unlike the ABI getters, this result is not cached.
     */
    public static String getEncodedModel() {
        String encodedModel = null;
        try {
            encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedModel;
    }

    /**
     * Width and height of the default display joined by an underscore, for example "1080_1920".
     */
    public static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        return w + "_" + h;
    }

    /**
     * Returns the literal text "null" unless the property read through ReflectUtils equals "true";
     * in that case defaultValue comes back unchanged.
     */
    public static String getGeminiValue(Context context, String defaultValue) {
        String geminiSupport = ReflectUtils.getSystemProperty("ro.mediatek.gemini_support",
                "true");
        if (!"true".equals(geminiSupport)) {
            return "null";
        }
        return defaultValue;
    }

    /**
     * Looks first in the "zy_channel" preferences, then in SharedPrefsUtils, then at
     * AppConfig.getChannel. fromServer skips the stored values and does not save the result;
     * otherwise a non-null AppConfig value is saved under "channel_id" in SharedPrefsUtils only.
     */
    public static String getChannelId(Context context, boolean fromServer) {
        String channelId = null;
        SharedPreferences channelSharedPrefs = null;

        channelSharedPrefs = SharedPrefsProvider.getSharedPreferences(context, "zy_channel",
                Context.MODE_PRIVATE);

        channelId = channelSharedPrefs.getString("channel_id", null);
        if (TextUtils.isEmpty(channelId)) {
            channelId = (String) SharedPrefsUtils.getValue(context,
                    "channel_id", "");
        }
        if (TextUtils.isEmpty(channelId) || fromServer) {
            channelId = AppConfig.getChannel(context);
            if (channelId == null || fromServer) {
            } else {
                SharedPrefsUtils.putValue(context, "channel_id", channelId);
            }
        }
        return channelId;
    }

    // 兼容MTK方案的processor类型
    public static boolean isMtkChip(String hardware) {
        String[] mtks = {"mt6513", "mt6573", "mt6575", "mt6577", "mt6589"};
        for (String s : mtks) {
            // Exact, case-sensitive match; getHardware lowercases the name before it reaches this
            // method through isDualSim.
            if (s.equals(hardware)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the URL-encoded version name in versionName; an empty result is computed again on the
     * next call.
     */
    public static String getEncodedVersionName() {
        try {
            if (DeviceUtils.versionName == null || DeviceUtils.versionName.length() == 0) {
                String encodedVersionName = null;
                try {
                    encodedVersionName = URLEncoder.encode(getVersionName(AppContext.getContext()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    encodedVersionName = "";
                    e.printStackTrace();
                }
                DeviceUtils.versionName = encodedVersionName;
            }
        } catch (Exception e) {
            versionName = "";
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getVersionName(Context context) {
        try {
            // String.format turns a null versionName into the text "null", so the length check
            // below only rejects an empty string.
            String version = String.format("%s", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
            if (version != null && version.length() != 0) {
                return version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the trimmed first line, or "" when the file is missing or empty or cannot be read.
     */
    private static String readFirstLine(String filePath) {
        BufferedReader bufferReader = null;

        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        try {
            bufferReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String line = bufferReader.readLine();
            if (line != null) {
                return line.trim();
            }
        } catch (Exception e) {
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    public static boolean isDualSim(Context context, String hardware) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        boolean isDS = true;
        try {
            // getDeclaredMethod throws when a method is absent, so a device that lacks either
            // method, or a null TelephonyManager, falls back to the chip list.
            Method listenGemini = tm.getClass().getDeclaredMethod("listenGemini",
                    new Class[]{PhoneStateListener.class,
                            Integer.TYPE, Integer.TYPE});
            Method getDeviceIdGemini = tm.getClass().getDeclaredMethod("getDeviceIdGemini",
                    new Class[]{Integer.TYPE});

            //不为Null并且也有值
            isDS = (listenGemini != null && getDeviceIdGemini != null);
        } catch (Exception e) {
            isDS = isMtkChip(hardware);
        }
        return isDS;
    }

    public static int getStartCount(Context context) {
        // Passes 1 as the default for a missing key; a stored value that is not an Integer returns
        // 0.
        Object object = SharedPrefsUtils.getValue(context, "start_count", 1);
        if (object instanceof Integer) {
            return (Integer) object;
        }
        return 0;
    }


    public static String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            // Computed once and kept in appId for the rest of the process.
            appId = String.valueOf(AppIdUtils.getAppId(AppContext.getContext().getPackageName(), false));
        }
        return appId;
    }

    public static String getImei(Context context) {
        // A stored hash is returned as soon as it exists, so the value below is computed at most
        // once per stored preference.
        DeviceUtils.imei = (String) SharedPrefsUtils.getValue(context,
                "app_store_imei", "");

        // 本地有IMEI2
        if (!TextUtils.isEmpty(DeviceUtils.imei)) {
            return DeviceUtils.imei;
        }

        // 本地没有
        String android_id = "";
        String serial_no = "";
        String imei = loadDeviceId(context);

        android_id = Settings.System.getString(context.getContentResolver(),
                Settings.System.ANDROID_ID);
        // The hash input joins the three values without separators, and a null Android id becomes
        // the text "null". The MD5 is saved so later calls skip this work.
        serial_no = Build.SERIAL;

        // 取出串：IMEI + 系统ID + 序列号，MD5以后
        DeviceUtils.imei = HashUtils.md5(imei + android_id + serial_no);
        AppLog.debug("getIMEI2", "imei = " + imei + ", androidId = " + android_id
                + ", serialNo = " + serial_no + ", sImei2 = " + DeviceUtils.imei);
        SharedPrefsUtils.putValue(context, "app_store_imei",
                DeviceUtils.imei);

        return DeviceUtils.imei;
    }

    public static boolean isDebuggable() {
        boolean ret = false;
        try {
            ApplicationInfo info = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).applicationInfo;
            // Tests the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo; any lookup failure
            // gives false.
            ret = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public static String getUsbVendorId() {
        return readFirstLine("/sys/class/android_usb/android0/idVendor");
    }

    public static String getStatus(Context context) {
        // Uses the same save-then-reuse scheme as getImei under "app_store_status", but hashes
        // only the device id and serial number, with HashUtils.digest.
        status = (String) SharedPrefsUtils.getValue(context,
                "app_store_status", "");
        if (!TextUtils.isEmpty(status)) {
            return status;
        }

        // 本地没有
        String serial_no = "";
        String imei = loadDeviceId(context);

        serial_no = Build.SERIAL;
        // 取出串：IMEI + 序列号
        status = HashUtils.digest(imei + serial_no);
        AppLog.debug("getStatus2", "imei = " + imei + ", serialNo = "
                + serial_no + ", sImei2 = " + status);
        SharedPrefsUtils.putValue(context, "app_store_status", status);
        return status;
    }

    public static String getUsbProductId() {
        return readFirstLine("/sys/class/android_usb/android0/idProduct");
    }

    /**
     * Overwritten by each loadDeviceId call; the fallback constant returned there is written
     * inline, not read from this field.
     */
    private static String deviceId = "360_DEFAULT_IMEI";

    public static String loadDeviceId(Context context) {
        try {
            // Stored as Base64 with NO_WRAP under "app_store_imei0_new"; both directions use the
            // platform default charset, so decoding restores the saved id.
            deviceId = (String) SharedPrefsUtils.getValue(context,
                    "app_store_imei0_new", "");
            if (!TextUtils.isEmpty(deviceId)) {
                return new String(Base64.decode(deviceId, Base64.NO_WRAP));
            }

            // If this throws, for example a SecurityException without phone permission, or returns
            // an empty id, the method ends with the fallback constant.
            deviceId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                SharedPrefsUtils.putValue(context,
                        "app_store_imei0_new",
                        Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP));
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "360_DEFAULT_IMEI";
    }

    private static String cpuAbi = null;

    public static String getCpuAbi() {
        // Cached once encoded; if encoding fails the field stays null and the next call tries
        // again.
        if (TextUtils.isEmpty(cpuAbi)) {
            try {
                cpuAbi = URLEncoder.encode(Build.CPU_ABI, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return cpuAbi;
    }

    /**
     * Checks three levels in turn: the static field, then "app_store_imei_md5" in
     * SharedPrefsUtils, then an MD5 of loadDeviceId that is saved for next time.
     */
    public static String getImeiMd5(Context context) {
        if (!TextUtils.isEmpty(imeiMd5)) {
            return imeiMd5;
        }

        // 从sharedpref取
        imeiMd5 = (String) SharedPrefsUtils
                .getValue(context, "app_store_imei_md5", "");

        if (!TextUtils.isEmpty(imeiMd5)) {
            return imeiMd5;
        }

        // 本地没有
        String imeiSource = "";
        String result = "";

        try {
            imeiSource = loadDeviceId(context);
            imeiMd5 = HashUtils.md5(imeiSource);
            SharedPrefsUtils.putValue(context, "app_store_imei_md5",
                    imeiMd5);
            result = imeiMd5;
        } catch (Exception e) {
        }
        // Returns an empty string when hashing or saving throws; if only the save failed, the
        // static field already holds the hash for the next call.
        return result;

    }

    private static String cpuAbi2 = null;

    /**
     * Uses the same caching as getCpuAbi, for the secondary ABI.
     */
    public static String getCpuAbi2() {
        if (TextUtils.isEmpty(cpuAbi2)) {
            try {
                cpuAbi2 = URLEncoder.encode(Build.CPU_ABI2, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return cpuAbi2;
    }

    public static String getHardware(Context context) {
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String line;
            String[] parts;
            String item = "hardware";
            String hardware = "";

            while ((line = br.readLine()) != null) {
                String lowerLine = line.toLowerCase();
                // Matches any line whose lowercase text contains "hardware" and takes the text
                // between the first and second colon, so "Hardware : MT6589" gives "mt6589".
                if (lowerLine.contains(item)) {
                    parts = lowerLine.split(":");
                    if (parts.length >= 2) {
                        hardware = parts[1].toLowerCase().trim();
                        // 双卡判断
                        if (isDualSim(context, hardware)) {
                            // May replace the name with the text "null" when the property check in
                            // getGeminiValue fails.
                            hardware = getGeminiValue(context, hardware);
                        }
                        break;
                    }
                }
            }
            return hardware;
        } catch (Exception e) {

        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
            }
        }
        // Reached when /proc/cpuinfo cannot be read; a file with no matching line returns "" from
        // inside the try.
        return "";
    }

    public static String getMiuiVersion() {
        if (TextUtils.isEmpty(miuiVersion)) {
            // Set to "" before the lookup, so a failed or empty read is tried again on the next
            // call.
            miuiVersion = "";
            try {
                Object result = ReflectUtils.invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"ro.miui.ui.version.name"});
                if (result != null && result instanceof String) {
                    miuiVersion = (String) result;
                }
            } catch (Exception ignore) {
            }
        }
        return miuiVersion;
    }

    //获取android id
    public static String getAndroidId(Context context) {
        // Cached in androidId; a null or empty value is fetched again on the next call.
        if(TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static boolean isLowMemory() {
        return getMemoryLevel() == 1;
    }

    public static int getMemoryLevel() {
        if (memoryLevel == -1) {
            // 内存
            long totalMemory = MemoryUtils.getTotalMemory();
            // The thresholds step by 10^9 of the value from MemoryUtils.getTotalMemory: 1.5e9
            // gives 1, 2.5e9 gives 2 and 4e9 gives 3. The long literal avoids int overflow.
            if (totalMemory <= 2 * 1000000000L) {
                //2G
                memoryLevel = 1;
            } else if (totalMemory <= 3 * 1000000000L) {
                //3G
                memoryLevel = 2;
            } else {
                //Large then 3G
                memoryLevel = 3;
            }
            if (AppLog.isDebug()) {
                // formatSize runs only in debug builds, and only when the level is first computed.
                AppLog.debug("DeviceUtils", "getLevel.totalMemory = " + totalMemory + "(" + FormatUtils.formatSize(totalMemory) + "), CURRENT_LEVEL = " + memoryLevel);
            }
        }
        return memoryLevel;
    }
}
