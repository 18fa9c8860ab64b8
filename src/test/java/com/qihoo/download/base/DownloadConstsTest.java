/*
 * Pins down the static status-code predicates by feeding them boundary values, negatives and codes
 * far outside the HTTP range. It also checks which tasks count as held in the cache, which depends
 * on both the resource type and the save path.
 */
package com.qihoo.download.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadConstsTest {

    @Test
    public void statusCodesFallIntoTheirClasses() {
        // Both this list and the next one hold negatives and very large values, so the predicate
        // must accept some arbitrary codes (-5, 15000) and reject others (-2, 2500). It is not a
        // simple range test.
        for (int done : new int[] {200, 490, 495, 1500, 15000, -5}) {
            assertTrue("completed " + done, DownloadConsts.isStatusCompleted(done));
        }
        for (int open : new int[] {0, 190, 192, 193, 196, -2, 2500}) {
            assertFalse("not completed " + open, DownloadConsts.isStatusCompleted(open));
        }
        // 495 is here and also in the completed list, while 490 is completed but not an error, so
        // the two predicates overlap without either containing the other. Likewise 10500 sits
        // between the error values 10499 and 10501 yet counts as no error.
        for (int err : new int[] {400, 495, 599, 10494, 10496, 10499, 10501, 11000, -1, -401}) {
            assertTrue("error " + err, DownloadConsts.isDownloadError(err));
        }
        for (int ok : new int[] {200, 490, 600, 10500, 11001, -2, 0}) {
            assertFalse("no error " + ok, DownloadConsts.isDownloadError(ok));
        }
        assertTrue(DownloadConsts.isDiskError(468));
        assertTrue(DownloadConsts.isDiskError(-409));
        assertFalse(DownloadConsts.isDiskError(-406));
        assertTrue(DownloadConsts.isStatusSuccess(1001));
        assertTrue(DownloadConsts.isStatusSuccess(2000));
        assertFalse(DownloadConsts.isStatusSuccess(2001));
        assertTrue(DownloadConsts.isStatusDownloading(191));
        assertTrue(DownloadConsts.isStatusDownloading(192));
        // Neighbouring codes are told apart here: 192 is downloading but not waiting, and 196 is
        // pausing-or-paused but not paused.
        assertFalse(DownloadConsts.isStatusWaiting(192));
        assertTrue(DownloadConsts.isStatusWaiting(190));
        assertTrue(DownloadConsts.isPausingOrPaused(196));
        assertFalse(DownloadConsts.isStatusPaused(196));
        assertTrue(DownloadConsts.isStatusCancel(490));
        assertTrue(DownloadConsts.isFailWhenDownloadFinish(2004));
        assertFalse(DownloadConsts.isFailWhenDownloadFinish(2001));
    }

    @Test
    public void cacheIsTheSmallTypesOrTheDataDirectory() {
        DownloadConsts consts = new DownloadConsts();
        // Type 2 counts as cached with no path at all. Type 5 counts only when its path lies under
        // the device data directory, and a null path for it is not cached.
        assertTrue(consts.isOnCache(2, null));
        assertTrue(consts.isOnCache(5, Environment.getDataDirectory().getPath() + "/x.apk"));
        assertFalse(consts.isOnCache(5, "/sdcard/x.apk"));
        assertFalse(consts.isOnCache(5, null));
    }
}
