/*
 * Points UrlConfig at two local hosts and checks that detail URLs go to the default or backup host
 * as useBackupHost says. It also checks that the package name is URL-encoded and that the common
 * parameters are appended. UrlConfig's fields are static, so tearDown puts the flag back after
 * each test.
 */
package com.qihoo.productdatainfo.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.productdatainfo.config.UrlConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @After
    public void tearDown() {
        // useBackupHost is static; without this reset, the backup host would carry over into other
        // tests.
        UrlConfig.useBackupHost = false;
    }

    @Test
    public void detailUrlsGoToTheChosenHostWithTheCommonParams() {
        UrlConfig.defaultHost = "http://127.0.0.1:1/";
        UrlConfig.backupHost = "http://127.0.0.1:2/";
        // The '+' in the package name is encoded as %2B.
        assertEquals("http://127.0.0.1:1/Iservice/AppDetail?pname=com.a%2Bb", UrlBuilder.getDetailUrl("com.a+b"));
        UrlConfig.useBackupHost = true;
        String url = UrlBuilder.appendCommonParams(UrlBuilder.getDetailUrl("com.a"));
        // The appended parameters come in the order os, model, vn, ch; os must be numeric, and vn
        // and ch may be empty.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:2/Iservice/AppDetail\\?pname=com\\.a&os=\\d+&model=.+&vn=.*&ch=.*"));
        assertTrue(UrlConfig.buildUrl("http://h/list").startsWith("http://h/list?os="));
    }
}
