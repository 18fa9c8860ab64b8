package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MountReaderTest {
    @Test
    public void mountsAreReadAndStoragesDedupedByPath() {
        List mounts = MountReader.readMounts();
        Set<StorageInfo> storages = new HashSet<StorageInfo>();
        Set<String> dirs = new HashSet<String>();
        boolean root = false;
        for (Object o : mounts) {
            MountEntry entry = (MountEntry) o;
            assertTrue(entry.toString(), entry.dir.startsWith("/") && entry.type != null);
            root |= "/".equals(entry.dir);
            StorageInfo info = new StorageInfo();
            info.path = entry.dir;
            info.fileSystem = entry.type;
            info.state = entry.opts;
            storages.add(info);
            dirs.add(entry.dir);
        }
        assertTrue("root is mounted", root);
        assertEquals(dirs.size(), storages.size());
        StorageInfo other = new StorageInfo();
        other.path = "/not/mounted";
        assertFalse(storages.contains(other));
    }
}
