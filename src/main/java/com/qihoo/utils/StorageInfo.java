/*
 * Describes one storage volume. Equality and hashing depend on the path alone, so the same path
 * with different states counts as one entry in sets or maps.
 */
package com.qihoo.utils;

import android.text.TextUtils;

public class StorageInfo
{
    public String path;
    public String fileSystem;
    public String state;
    public boolean isEmulated;
    public boolean isRemovable;

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof StorageInfo)
        {
            StorageInfo right = (StorageInfo) o;
            // TextUtils.equals treats two null paths as equal, which matches the 0 hash given for
            // a null path.
            return TextUtils.equals(path, right.path);
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString()
    {
        return "path:" + path + ",state:" + state + ",isEmulated:" + isEmulated + ",isRemovable:" + isRemovable + ",filesystem:" + fileSystem;
    }
}
