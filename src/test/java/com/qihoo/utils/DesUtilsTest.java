/*
 * Encrypts text with DES/CBC/PKCS5Padding, using the same 8-byte password as key and IV.
 * decryptDes must recover the text, and must give null for a wrong password or null input.
 */
package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class DesUtilsTest {
    @Test
    public void decryptsDesCbcWithThePasswordAsKeyAndIv() throws Exception {
        // DES keys take 8 bytes; this 8-character ASCII password gives exactly 8 UTF-8 bytes, used
        // as both key and IV.
        byte[] key = "k3y-8byt".getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
        byte[] sealed = cipher.doFinal("下载 url".getBytes("UTF-8"));

        assertEquals("下载 url", DesUtils.decryptDes(sealed, "k3y-8byt"));
        // A wrong password or null data gives null rather than an exception.
        assertNull(DesUtils.decryptDes(sealed, "other-pw"));
        assertNull(DesUtils.decryptDes(null, "k3y-8byt"));
    }
}
