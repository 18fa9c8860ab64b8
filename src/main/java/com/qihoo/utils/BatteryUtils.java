/*
 * Reads the sticky battery-changed broadcast and combines the charge level with the charging state
 * to decide whether the battery is good enough.
 */
package com.qihoo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池相关接口
 */
public class BatteryUtils {
    /**
     * 电池是否达到了或者超过了指标值
     * @param context 上下文
     * @return 是否满足条件
     */
    public static boolean isBatteryOk(Context context) {
        // Above 30 always passes, and 21 to 30 passes only while charging. For example, 25 while
        // charging gives true, 25 unplugged gives false, and the 0 from a failed read gives false.
        final int batteryLevel = getBatteryLevel(context);
        return batteryLevel > 30 ||
                (batteryLevel > 20 && isCharging(context));
    }

    /**
     * 判断手机是否处于充电中
     * @param context 上下文
     * @return 是否充电中
     */
    private static boolean isCharging(final Context context) {
        boolean result = false;
        try {
            // A null receiver returns the last sticky broadcast without registering anything. A
            // null result or an exception leaves the status 0, which counts as not charging.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int state = intent != null ? intent
                    .getIntExtra(BatteryManager.EXTRA_STATUS, 0) : 0;
            result = state == BatteryManager.BATTERY_STATUS_CHARGING;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取电池在0-100之间的电量
     * @param context 上下文
     * @return 手机电池电量在 0-100之间, 若获取失败, 则会返回 0
     */
    private static int getBatteryLevel(final Context context) {
        int result = 0;
        try {
            Intent intent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // The raw "level" extra is returned as read, and a missing intent or an exception
            // gives 0.
            result = intent != null ? intent.getIntExtra("level", 0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
