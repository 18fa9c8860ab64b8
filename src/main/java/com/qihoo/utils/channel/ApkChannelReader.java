package com.qihoo.utils.channel;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The channel is written into the apk as its zip comment.
 */
public class ApkChannelReader {

    /** The zip comment of the apk at apkPath; null when it has none. */
    public static String readChannel(String apkPath) throws IOException {
        ZipFile zipFile = new ZipFile(apkPath);
        try {
            return zipFile.getComment();
        } finally {
            zipFile.close();
        }
    }
}
