/*
 * Builds a small apk zip with a chosen zip comment in a temporary folder. A ContextWrapper reports
 * that file as the package code path, and getChannel reads the channel from it. Most comments
 * reduce to their channel number. A missing comment, an error marker or a name with no standalone
 * number falls back to the config channel "100".
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The channel AppConfig finds in an apk whose zip comment is comment (none when null). */
    private String channelOf(String comment) throws Exception {
        final File apk = tmp.newFile();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.closeEntry();
        zip.setComment(comment);
        zip.close();
        // channelCache is put back to "-1" before each read, so getChannel reads the new file
        // rather than return an earlier result.
        ReflectionHelpers.setStaticField(AppConfig.class, "channelCache", "-1");
        // Only getPackageCodePath is overridden; every other call goes to the running application.
        return AppConfig.getChannel(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        });
    }

    @Test
    public void configAssetGivesTheDefaultChannel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(AppConfig.isBeta(app));
        // With no zip comment, the channel is the config's "100", and isBeta is false.
        assertEquals("100", channelOf(null));
    }

    @Test
    public void channelCommentIsCleanedToItsNumber() throws Exception {
        assertEquals("2048", channelOf("2048"));
        // Letters, prefixes and suffixes are dropped around the number: qch_300 gives 300 and
        // qch_np_301_gs2 gives 301. A digit glued to letters, as in sjzs2, is not taken.
        assertEquals("300", channelOf("qch_300"));
        assertEquals("301", channelOf("qch_np_301_gs2"));
        assertEquals("302", channelOf("302_hb_x"));
        assertEquals("303", channelOf("sjzs2_303_x"));
        // Error markers and names that stay non-numeric fall back to the config's channel.
        assertEquals("100", channelOf("err_read"));
        assertEquals("100", channelOf("qch_store"));
    }
}
