package com.qihoo.utils;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a string's UTF-8 bytes; hash and digest are the same MD5. A null string
 * gives "".
 */
public class HashUtils {

    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String str) {
        return md5(str);
    }

    public static String digest(String str) {
        return md5(str);
    }
}
