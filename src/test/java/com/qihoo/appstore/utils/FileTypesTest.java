/*
 * Checks the static file-type table: each extension appears in only one row, every icon id lies
 * inside one fixed id range, the table holds 336 extensions, and sample extensions carry the
 * expected MIME type, icon and category.
 */
package com.qihoo.appstore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.appstore.fileicon.FileIconIds;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTypesTest {

    @Test
    public void tableMapsEachExtensionToOneTypeWithAnIconAndCategory() {
        Map<String, FileType> byExt = new HashMap<String, FileType>();
        for (FileType type : FileTypes.fileTypes) {
            // HashMap.put returns the value previously stored under the key, so a non-null result
            // means the extension appears in two rows, and the message names it.
            assertEquals("one row per extension: " + type.extension, null, byExt.put(type.extension, type));
            assertTrue(type.iconId >= 0x7f020000 && type.iconId <= 0x7f020017);
        }
        // This counts map entries rather than table rows, so it matches the row count only because
        // the loop above already rejected duplicates.
        assertEquals(336, byExt.size());
        FileType apk = byExt.get("apk");
        assertEquals("application/vnd.android.package-archive", apk.mimeType);
        assertEquals(FileIconIds.explorer_default_fileicon, apk.iconId);
        assertEquals(FileCategory.APK, apk.category);
        assertEquals(FileIconIds.ems_mp3, byExt.get("mp3").iconId);
        assertEquals(FileCategory.AUDIO, byExt.get("wav").category);
        assertEquals(FileCategory.ARCHIVE, byExt.get("zip").category);
        assertEquals(FileCategory.IMAGE, byExt.get("png").category);
        assertEquals(FileCategory.VIDEO, byExt.get("mp4").category);
        assertEquals(FileCategory.DOCUMENT, byExt.get("txt").category);
        assertEquals(FileIconIds.explorer_txt, byExt.get("txt").iconId);
    }
}
