/*
 * Decrypts DES/CBC/PKCS5 bytes into a UTF-8 string, using the UTF-8 bytes of pwd as both key and
 * IV; returns null when sub is null or any step fails.
 */
package com.qihoo.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    public static String decryptDes(byte[] sub, String pwd) {
        String result = null;
        if (sub != null) {
            try {
                DESKeySpec desKeySpec = new DESKeySpec(pwd.getBytes("UTF-8"));
                SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                        .generateSecret(desKeySpec);
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                // DES needs an IV of exactly 8 bytes, so a pwd with any other encoded length fails
                // here and yields null.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(pwd.getBytes("UTF-8")));

                byte[] resultBytes = cipher.doFinal(sub);
                result = new String(resultBytes, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
