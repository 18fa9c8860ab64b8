package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {
    @Test
    public void numbersParseAndBadTextGivesZeroInReleaseBuilds() {
        assertEquals(120, ParseUtils.parseDecimalInt("120"));
        assertEquals(255, ParseUtils.parseIntOrDefault("ff", 16));
        assertEquals(0, ParseUtils.parseDecimalInt(""));
        assertEquals(0, ParseUtils.parseDecimalInt("12a"));
        assertFalse("bad text is reported", ShadowLog.getLogsForTag("CrashReporter").isEmpty());
        assertEquals(9000000000L, ParseUtils.parseLongOrZero("9000000000"));
        assertEquals(0L, ParseUtils.parseLongOrZero("x"));
        assertEquals(0L, ParseUtils.parseLongOrZero(null));
    }
}
