package com.qihoo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    @Test
    public void urlPartsAreSplitOut() {
        String url = "http://dl.example.com:8080/soft/app.tar.gz?from=/home";
        assertEquals("/soft/app.tar.gz", UrlUtils.getUrlPath(url));
        assertNull(UrlUtils.getUrlPath("www.example.com/soft"));
        assertEquals("dl.example.com:8080", UrlUtils.extractHost(url));
        assertEquals("example.com", UrlUtils.extractHost("https://example.com"));
        assertEquals("app.tar.gz", UrlUtils.getFileName(url));
        assertEquals(".gz", UrlUtils.getFileExtension(url));
        assertEquals("", UrlUtils.getFileExtension("http://example.com/soft/name."));
        assertEquals("", UrlUtils.getFileName("not a url"));
        assertEquals("127.0.0.1", UrlUtils.resolveHostIp("http://127.0.0.1/x"));
    }

    @Test
    public void encodeUrlEncodesUtf8AndTurnsNullIntoEmpty() {
        assertEquals("a+b%26c%E4%B8%AD", UrlUtils.encodeUrl("a b&c\u4e2d"));
        assertEquals("", UrlUtils.encodeUrl(null));
    }
}
