/*
 * Detects whether the device runs a 360 UI by reading the ro.build.uiversion system property.
 */
package com.qihoo.utils;

import android.text.TextUtils;

import com.qihoo.utils.reflect.SystemProps;

import java.util.List;

/**
 * 检测设备ROM信息的类
 */
public class RomDetector
{
    private static final String[] knownModels =
    {
        "8676-A01",
        "8676-M01",
        "8676-M02",
        "Coolpad 8675-FHD",
        "Coolpad 8675-HD",
        "Coolpad 8297",
        "Coolpad 8297-T01",
        "Coolpad 8675",
    };

    private static volatile boolean sdkChecked = false;
    private static volatile boolean romChecked = false;
    private static volatile boolean uiChecked = false;
    private static volatile boolean is360Ui = false;
    private static boolean mtkChecked = false;
    private static List modelList = null;
    private static Boolean boxedFlag = null;

    /************************************ getter *****************************************/

    /**
     * 返回手机UI是否是360
     * @return 是否360UI
     */
    public static boolean isUi360()
    {
        // The stored result is returned only once uiChecked is true. Otherwise the property is
        // read again.
        if (uiChecked)
        {
            return is360Ui;
        }
        try
        {
            String version = SystemProps.get("ro.build.uiversion");
            // True only for a non-empty version containing "360". Any exception, such as a failed
            // property read, yields false.
            is360Ui = !TextUtils.isEmpty(version) &&
                    version.contains("360");
        }
        catch (Exception e)
        {
            is360Ui = false;
        }
        return is360Ui;
    }
}
