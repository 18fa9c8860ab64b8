/*
 * Checks values DeviceUtils derives from the device. The imei and status hashes are built from the
 * device id and stored. The channel id comes from prefs. The memory level follows total memory,
 * and the version name and app id come from the package. setUp clears AppContext's static context,
 * so each test looks the application up afresh.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing it stops a context from an earlier test being reused.
        ReflectionHelpers.setStaticField(AppContext.class, "context", null);
    }

    @Test
    public void imeiAndStatusAreHashesOfTheDeviceIdKeptInPrefs() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("abc");
        String androidId = Settings.System.getString(app.getContentResolver(), Settings.System.ANDROID_ID);

        String imei = DeviceUtils.getImei(app);
        // The imei is md5 of device id + android id + serial; the status digest leaves the android
        // id out.
        assertEquals(HashUtils.md5("abc" + androidId + Build.SERIAL), imei);
        assertEquals(HashUtils.digest("abc" + Build.SERIAL), DeviceUtils.getStatus(app));
        // For device id "abc", the md5 form must equal this fixed digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.getImeiMd5(app));
        // Once stored, the values no longer follow the device id.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("other");
        // The device id has changed, yet the stored values are returned, and loadDeviceId still
        // gives "abc".
        assertEquals(imei, DeviceUtils.getImei(app));
        assertEquals("abc", DeviceUtils.loadDeviceId(app));
    }

    @Test
    public void channelIdPrefersTheChannelPrefsThenStoresTheConfigChannel() {
        // With no channel prefs, the id is AppConfig's channel, and it is then saved under
        // channel_id.
        String channel = DeviceUtils.getChannelId(app, false);
        assertEquals(AppConfig.getChannel(app), channel);
        assertEquals(channel, SharedPrefsUtils.getValue(app, "channel_id", ""));

        // A channel_id in the zy_channel prefs then wins over the saved one.
        app.getSharedPreferences("zy_channel", Context.MODE_PRIVATE).edit()
                .putString("channel_id", "77").commit();
        assertEquals("77", DeviceUtils.getChannelId(app, false));
    }

    @Test
    public void hardwareKeepsMtkChipsOnlyWithGeminiSupport() {
        assertTrue(DeviceUtils.isMtkChip("mt6589"));
        assertFalse(DeviceUtils.isMtkChip("qcom"));
        assertEquals("mt6589", DeviceUtils.getGeminiValue(app, "mt6589"));
        // With gemini support off, an MTK chip gives the text "null", not a null reference.
        ShadowSystemProperties.override("ro.mediatek.gemini_support", "false");
        assertEquals("null", DeviceUtils.getGeminiValue(app, "mt6589"));
    }

    @Test
    public void memoryLevelFollowsTotalMemory() {
        // 1.5e9 bytes is level 1 and low memory, 3e9 is still level 2, and one byte more makes
        // level 3.
        assertEquals(1, levelFor(1500000000L));
        assertTrue(DeviceUtils.isLowMemory());
        assertEquals(2, levelFor(3000000000L));
        assertEquals(3, levelFor(3000000001L));
    }

    private int levelFor(long totalMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMem;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // memoryLevel is reset to -1 so getMemoryLevel works it out again from the new memory
        // info.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "memoryLevel", -1);
        return DeviceUtils.getMemoryLevel();
    }

    @Test
    public void versionNameAndAppIdComeFromThePackage() {
        assertEquals("1.0", DeviceUtils.getVersionName(app));
        assertEquals("1.0", DeviceUtils.getEncodedVersionName());
        // The app id is the uid mod 100000; for example, uid 1010123 gives "10123".
        assertEquals(String.valueOf(app.getApplicationInfo().uid % 100000), DeviceUtils.getAppId());
    }
}
