/*
 * Reads build settings from the "conf" asset into a Properties map that is loaded once and shared
 * by all getters, and works out a channel id. resolveChannel prefers the channel that
 * ApkChannelReader reads from the APK and normalizes it to digits. If that fails it falls back to
 * the "cid" property, then caches the answer for later calls.
 */
package com.qihoo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.qihoo.utils.channel.ApkChannelReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    private static boolean forceLocal = false;

    /**
     * Volatile so the double-checked load in getProperty hands other threads a fully loaded map.
     */
    private static volatile Properties properties;
    /**
     * "-1" marks the channel as not yet resolved; any other value, an empty string included, is
     * returned as is.
     */
    private static String channelCache = "-1";

    /**
     * Only the first call uses the Context, to load the asset; a missing key gives "" rather than
     * null.
     */
    private static String getProperty(Context context, String key) {
        if (properties == null) {
            synchronized (AppConfig.class) {
                if (properties == null) {
                    properties = loadConfig(context, "conf");
                }
            }
        }
        return properties.getProperty(key, "");
    }

    public static boolean isLocalEnv(Context context) {
        return forceLocal ? forceLocal : "t".equalsIgnoreCase(getProperty(context, "l"));
    }

    /**
     * Never returns null: if the asset is missing or unreadable, the error is printed and an empty
     * Properties is returned, so every lookup yields "".
     */
    private static Properties loadConfig(Context context, String assetName) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(assetName);
            properties.load(inputStream);
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return properties;
    }

    public static boolean isServerTest(Context context) {
        return "t".equalsIgnoreCase(getProperty(context, "server"));
    }

    public static boolean isBeta(Context context) {
        return "beta".equalsIgnoreCase(getProperty(context, "ver"));
    }

    public static String getChannel(Context context) {
        return resolveChannel(context);
    }

    public static String getBuildId(Context context) {
        return getProperty(context, "build_id");
    }

    private static String resolveChannel(Context context) {
        if (!"-1".equals(channelCache)) {
            return channelCache;
        }

        String channelId = null;
        try {
            channelId = ApkChannelReader.readChannel(context.getPackageCodePath());
            if (channelId != null && channelId.matches("\\d+")) {
                // 渠道号为合法数字，直接使用本值
            } else {
                // 去掉 err 值及 qch_ 前缀
                if (channelId != null && channelId.startsWith("err")) {
                    channelId = null;
                }
                // "qch_np_" must be stripped before the shorter "qch_" check, which would
                // otherwise leave "np_...". Example: "qch_np_123_gs4" becomes "123_gs4", then the
                // "_gs" cut below gives "123".
                if (channelId != null && channelId.startsWith("qch_np_")) {
                    channelId = channelId.substring("qch_np_".length());
                }
                if (channelId != null && channelId.startsWith("qch_")) {
                    channelId = channelId.substring("qch_".length());
                }
                if (!TextUtils.isEmpty(channelId)) {
                    int gsIndex = channelId.indexOf("_gs");
                    if (gsIndex >= 0) {
                        channelId = channelId.substring(0, gsIndex);
                    }
                    if (!TextUtils.isEmpty(channelId)) {
                        // With three or more underscore parts, "456_hb_x" yields "456" and
                        // "sjzs2_789_a" yields "789"; values with fewer parts pass through
                        // unchanged.
                        String[] parts = channelId.split("_");
                        if (parts.length >= 3) {
                            if ("hb".equals(parts[1])) {
                                channelId = parts[0];
                            } else if ("sjzs2".equals(parts[0])) {
                                channelId = parts[1];
                            }
                        }
                    }
                    // A result that is still not all digits is thrown and caught below, which
                    // sends it to the "cid" fallback.
                    if (channelId != null && !channelId.matches("\\d+")) {
                        throw new AndroidRuntimeException("无效的渠道号");
                    }
                }
            }
        } catch (Throwable e) {
            channelId = null;
        }

        // Empty covers a reader failure, an "err" value or a rejected id; getProperty returns ""
        // rather than null, so the cache holds a non-null value after this.
        if (TextUtils.isEmpty(channelId)) {
            channelId = getProperty(context, "cid");
        }
        if (!TextUtils.isEmpty(channelId) && channelId.contains("\0")) {
            channelId = channelId.replace("\0", "");
        }
        // The result replaces the "-1" marker, so later calls skip the APK read.
        return channelCache = channelId;
    }
}
