package com.qihoo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RomDetectorTest {
    @Test
    public void ui360FollowsTheUiVersionProperty() {
        assertFalse(RomDetector.isUi360());
        ShadowSystemProperties.override("ro.build.uiversion", "360UI:V1.0");
        assertTrue(RomDetector.isUi360());
        ShadowSystemProperties.override("ro.build.uiversion", "MIUI V5");
        assertFalse(RomDetector.isUi360());
    }
}
