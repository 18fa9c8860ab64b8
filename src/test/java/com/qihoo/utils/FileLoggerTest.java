package com.qihoo.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logAppendsEntriesOnlyWhenEnabled() throws Exception {
        String dir = tmp.getRoot().getPath();
        FileLogger logger = new FileLogger(dir, "on.log", true);
        logger.log("start", 1, "a");
        logger.log("end");
        String text = new String(Files.readAllBytes(new File(dir, "on.log").toPath()), "UTF-8");
        assertTrue(text, text.contains("PID=" + Process.myPid() + ",uid=" + Process.myUid() + "] start [1, a] \r\n\r\n["));
        assertTrue(text, text.endsWith("] end [] \r\n\r\n"));

        new FileLogger(dir, "off.log", false).log("dropped");
        assertFalse("release build, logger off", new File(dir, "off.log").exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aLoggerNeedsADirectory() {
        new FileLogger("", "x.log", true);
    }
}
