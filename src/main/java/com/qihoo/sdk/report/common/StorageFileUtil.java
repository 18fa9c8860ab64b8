/*
 * Resolves the report directories and reads, writes, copies, appends and deletes report files. Two
 * paths are computed once and cached in static fields: the files-dir report folder and a storage
 * root. The root is external storage when mounted and the internal cache otherwise.
 * getAvailableStorage measures free space on that cached root, so getStorageRoot or getStoragePath
 * must run first; until then it returns -1, which writeFile compares with the configured minimum.
 * Readers return empty results instead of throwing, and oversized or unreadable cache files are
 * deleted.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class StorageFileUtil {
    private static String filesDirPath;
    private static String storageDirPath;

    /**
     * The path is cached after the first call, but ensureDir runs every time so a deleted folder
     * is recreated.
     */
    public static String getFilesDirPath(Context context) {
        if (filesDirPath == null) {
            filesDirPath = joinPath(context.getFilesDir().getAbsolutePath(), ReportConfig.reportDirName);
            ensureDir(filesDirPath);
        } else {
            ensureDir(filesDirPath);
        }

        return filesDirPath;
    }

    /**
     * Null parts become empty, and a slash is inserted only when the first part lacks one.
     * ("/data/files", "rpt") gives "/data/files/rpt", ("a/", "b") gives "a/b", and ("", "x") gives
     * "/x".
     */
    public static String joinPath(String path1, String path2) {
        if (path1 == null) {
            path1 = "";
        }

        if (path2 == null) {
            path2 = "";
        }

        StringBuffer sb = new StringBuffer(path1);
        if (!path1.endsWith("/")) {
            sb.append('/');
        }

        sb.append(path2);
        return sb.toString();
    }

    /**
     * Copies through file channels and then compares lengths. Throws IOException when the
     * destination is a directory or the sizes differ; the modification time is copied only when
     * preserveFileDate is set.
     */
    private static void copyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination \'" + destFile + "\' exists but is a directory");
        } else {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel input = null;
            FileChannel output = null;

            copyLoop:
            {
                try {
                    fis = new FileInputStream(srcFile);
                    fos = new FileOutputStream(destFile);
                    input = fis.getChannel();
                    output = fos.getChannel();
                    long size = input.size();
                    long pos = 0L;

                    // copy in chunks of at most 1 MiB
                    while (true) {
                        if (pos >= size) {
                            // Leaving the labeled block ends the copy once pos reaches the size;
                            // the finally block then closes all four streams through closeQuietly.
                            break copyLoop;
                        }

                        // transferFrom may move fewer bytes than requested, so pos grows by the
                        // count it returns. When every transfer is full, a 2.5 MiB file goes as 1
                        // MiB, 1 MiB and 0.5 MiB.
                        long count = size - pos > 1048576L ? 1048576L : size - pos;
                        pos += output.transferFrom(input, pos, count);
                    }
                } finally {
                    ReportUtils.closeQuietly(output);
                    ReportUtils.closeQuietly(fos);
                    ReportUtils.closeQuietly(input);
                    ReportUtils.closeQuietly(fis);
                }

            }

            if (srcFile.length() != destFile.length()) {
                throw new IOException("Failed to copy full contents from \'" + srcFile + "\' to \'" + destFile + "\'");
            }
            if (preserveFileDate) {
                destFile.setLastModified(srcFile.lastModified());
            }
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so read-only media count as unmounted.
     */
    public static boolean isExternalStorageMounted() {
        boolean result = false;
        String status = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(status)) {
            result = status.equals(Environment.MEDIA_MOUNTED);
        }
        return result;
    }

    /**
     * True when the path already is a directory or mkdirs creates it; false when a non-directory
     * exists there or creation fails.
     */
    public static boolean ensureDir(String dirPath) {
        boolean created = false;
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            created = true;
        } else if (!dir.exists()) {
            created = dir.mkdirs();
        }

        return created;
    }

    /**
     * Creates missing parent directories and an empty file even when data is null or space is
     * short. It writes, replacing earlier content, only when data is non-null and free space
     * exceeds ReportConfig.getMinFreeStorage, and returns true only after a successful write.
     */
    protected static boolean writeFile(String file, byte[] data) {
        boolean result = false;
        if (!TextUtils.isEmpty(file)) {
            File srcFile = new File(file);
            if (!srcFile.getParentFile().exists()) {
                File path = srcFile.getParentFile();
                path.mkdirs();
            }

            File newFile;
            if (!srcFile.exists()) {
                if (QHStatAgent.isLoggingEnabled()) {
                    ReportUtils.logDebug("ReportEnv", "开始创建文件" + file);
                }

                newFile = new File(file);

                try {
                    newFile.createNewFile();
                    if (QHStatAgent.isLoggingEnabled()) {
                        ReportUtils.logDebug("ReportEnv", "文件" + file + "创建成功");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != data && getAvailableStorage() > ReportConfig.getMinFreeStorage()) {
                FileOutputStream ops = null;

                try {
                    ops = new FileOutputStream(file, false);
                    ops.write(data);
                    ops.flush();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ReportUtils.logDebug("ReportEnv", e.toString());
                } finally {
                    ReportUtils.closeQuietly(ops);
                }
            }
        }

        return result;
    }

    /**
     * Free bytes are available blocks times block size, both held as long before multiplying; the
     * result is -1 when no root is cached or StatFs fails.
     */
    public static long getAvailableStorage() {
        long availableStore = -1L;
        if (null != storageDirPath) {
            try {
                StatFs stat = new StatFs(storageDirPath);
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                availableStore = availableBlocks * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return availableStore;
    }

    /**
     * The report folder under the storage root, created if missing.
     */
    public static String getStoragePath(Context context) {
        String path = joinPath(getStorageRoot(context), ReportConfig.reportDirName);
        ensureDir(path);
        return path;
    }

    /**
     * Returns false when the file is absent as well as when deletion fails; the attempt is logged
     * either way.
     */
    public static boolean deleteFile(String path) {
        boolean result = false;
        File file = new File(path);
        ReportUtils.logDebug("ReportEnv", "删除文件" + path);
        if (file.exists()) {
            result = file.delete();
        }

        return result;
    }

    /**
     * Never overwrites: copies only when src exists and dst does not, creating dst's parent
     * folders. Returns false for a source directory or on any error, which is logged.
     */
    public static boolean copyFileIfAbsent(String src, String dst) {
        boolean result = false;

        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            if (srcFile.exists() && !dstFile.exists()) {
                File destFolder = dstFile.getParentFile();
                if (!destFolder.exists()) {
                    destFolder.mkdirs();
                }

                if (!srcFile.isDirectory()) {
                    copyFile(srcFile, dstFile, true);
                    result = true;
                }
            }
        } catch (Exception e) {
            ReportUtils.logError("ReportEnv", "", e);
        }

        return result;
    }

    /**
     * Returns null when storage is not mounted or the state lookup throws.
     */
    private static String getExternalStorageDir() {
        String result = null;
        try {
            String status = Environment.getExternalStorageState();
            if (!TextUtils.isEmpty(status) && status.equals(Environment.MEDIA_MOUNTED)) {
                File file = Environment.getExternalStorageDirectory();
                result = file.toString();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Chosen once and kept in storageDirPath for the process, so later mount changes are not seen.
     * When the external path comes back null, the internal cache is used.
     */
    public static String getStorageRoot(Context context) {
        if (null == storageDirPath) {
            storageDirPath = !isExternalStorageMounted() ? getInternalCachePath(context) : getExternalStorageDir();
            if (null == storageDirPath) {
                storageDirPath = getInternalCachePath(context);
            }
        }

        return storageDirPath;
    }

    /**
     * Decodes with the platform default charset; an OutOfMemoryError while reading or decoding
     * yields an empty string.
     */
    public static String readFileAsString(String file) {
        String data = "";

        try {
            byte[] bts = readFileBytes(file);
            data = new String(bts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Appends src to dst line by line, only when both exist as regular files. A line break is
     * written first when dst already holds at least 10 bytes, so shorter content is joined
     * directly. Each source line ends with the platform line separator, replacing its original
     * endings. Returns false on any error, which is logged.
     */
    public static boolean appendFile(String src, String dst) {
        boolean result = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        InputStreamReader isr = null;
        OutputStreamWriter osw = null;
        BufferedReader bfr = null;
        BufferedWriter bfw = null;

        try {
            File srcFile = new File(src);
            File dstFile = new File(dst);
            if (srcFile.exists() && dstFile.exists() && !srcFile.isDirectory() && !dstFile.isDirectory()) {
                fos = new FileOutputStream(dst, true);
                osw = new OutputStreamWriter(fos);
                bfw = new BufferedWriter(osw);
                fis = new FileInputStream(src);
                isr = new InputStreamReader(fis);
                bfr = new BufferedReader(isr);
                String temp = "";
                if (dstFile.length() >= 10L) {
                    bfw.newLine();
                }

                while ((temp = bfr.readLine()) != null) {
                    bfw.append(temp);
                    bfw.newLine();
                }

                bfw.flush();
                result = true;
            }
        } catch (Exception e) {
            ReportUtils.logError("ReportEnv", "", e);
        } finally {
            ReportUtils.closeQuietly(bfr);
            ReportUtils.closeQuietly(isr);
            ReportUtils.closeQuietly(fis);
            ReportUtils.closeQuietly(bfw);
            ReportUtils.closeQuietly(osw);
            ReportUtils.closeQuietly(fos);
        }

        return result;
    }

    private static String getInternalCachePath(Context context) {
        File file = context.getCacheDir();
        return file.getAbsolutePath();
    }

    public static boolean writeString(String file, String data) {
        boolean result = false;

        try {
            // Uses the default charset; null data throws inside the try and returns false.
            result = writeFile(file, data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            ReportUtils.logDebug("ReportEnv", e.toString());
        }

        return result;
    }

    /**
     * Returns an empty array for an empty name or a missing file. A file larger than
     * ReportConfig.getMaxCacheFileSize, or one that fails to read, is deleted and returned as
     * empty, so callers cannot tell a discarded cache from an absent one.
     */
    protected static byte[] readFileBytes(String fileName) {
        byte[] data = new byte[0];
        if (TextUtils.isEmpty(fileName)) {
            return data;
        } else {
            File file = new File(fileName);
            if (!file.exists()) {
                return data;
            } else if (file.length() > ReportConfig.getMaxCacheFileSize()) {
                ReportUtils.logDebug("ReportEnv", "超出缓存大小限制:" + ReportConfig.getMaxCacheFileSize());
                file.delete();
                return new byte[0];
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(file);
                    byte[] buf = new byte[1024];

                    int readLen;
                    // Reads in 1 KiB chunks until read returns no more bytes.
                    while ((readLen = fis.read(buf)) > 0) {
                        baos.write(buf, 0, readLen);
                    }

                    data = baos.toByteArray();
                } catch (Exception e) {
                    e.printStackTrace();
                    ReportUtils.logDebug("ReportEnv", e.toString());
                    file.delete();
                    return new byte[0];
                } finally {
                    ReportUtils.closeQuietly(fis);
                    ReportUtils.closeQuietly(baos);
                }

                return data;
            }
        }
    }
}
