/*
 * Sends sticky battery broadcasts with a level and status and checks isBatteryOk. Its answer is
 * true above 30, or above 20 while charging, and false with no broadcast at all.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean okAt(int level, int status) {
        // Each sticky broadcast replaces the previous one, so isBatteryOk sees only the latest
        // level and status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        return BatteryUtils.isBatteryOk(app);
    }

    @Test
    public void batteryIsOkAbove30OrAbove20WhileCharging() {
        assertFalse("no battery broadcast yet", BatteryUtils.isBatteryOk(app));
        assertTrue(okAt(31, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertTrue(okAt(21, BatteryManager.BATTERY_STATUS_CHARGING));
        // FULL does not count as charging, so 25 fails. A charging level of exactly 20 also fails,
        // since the bound is strictly above.
        assertFalse(okAt(25, BatteryManager.BATTERY_STATUS_FULL));
        assertFalse(okAt(20, BatteryManager.BATTERY_STATUS_CHARGING));
    }
}
