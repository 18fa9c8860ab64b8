/*
 * String helpers for URLs: extracting the path, host, file name and extension, resolving the host
 * to an IP address, and UTF-8 encoding. getFileExtension builds on getFileName, and resolveHostIp
 * builds on extractHost. Malformed URLs and unknown hosts give null or an empty string rather than
 * an exception.
 */
package com.qihoo.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * web 基本相关
 */
public class UrlUtils {
    /**
     * 得到路径部分 www.baidu.com/soft/test.html
     * 返回后的路径是：/soft/test.html
     */
    public static String getUrlPath(String url)
    {
        try
        {
            return new URL(url).getPath();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        // Null signals a malformed URL, including one without a scheme.
        return null;
    }

    public static String extractHost(String url)
    {
        String host = null;
        int start = url.indexOf('/');
        if (start == -1)
        {
            return url;
        }
        int end = url.indexOf('/', start + 2);
        if (end == -1)
        {
            host = url.substring(start + 2);
        }
        else
        {
            host = url.substring(start + 2, end);
        }
        return host;
    }

    /**
     * 返回URL对应的域名IP地址
     * @param url
     * @return
     */
    public static String resolveHostIp(String url)
    {
        String ip = "";
        try
        {
            // Performs a blocking DNS lookup, and an unknown host leaves the result empty.
            ip = InetAddress.getByName(extractHost(url)).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 获取url指向文件的后缀名，如果没有后缀，返回空字符串
     * @return 文件的后缀名
     */
    public static String getFileExtension(final String url)
    {
        final String file = getFileName(url);
        final int index = file.lastIndexOf('.');
        // The dot is kept, so "a.tar.gz" gives ".gz". A name that ends in a dot or has no dot
        // gives "".
        return (index != -1 && file.length() > index + 1) ? file.substring(index) : "";
    }

    /**
     * 获取url指向的文件名，如果搜索不到文件名，则返回空串
     * @return 文件的文件名
     */
    public static String getFileName(final String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return "";
        }
        URL u = null;
        try
        {
            u = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        final String file = u == null ? "" : u.getFile();
        if (TextUtils.isEmpty(file))
        {
            return "";
        }

        final int indexQuery = file.indexOf('?');
        final String name = indexQuery != -1 ? file.substring(0, indexQuery) : file;
        final int index = name.lastIndexOf('/');
        return index != -1 && url.length() > index + 1 ? name.substring(index + 1) : "";
    }

    public static String encodeUrl(String str)
    {
        String encodedStr = "";
        if (!TextUtils.isEmpty(str))
        {
            try
            {
                // Form-style encoding, so spaces become "+". Null or empty input gives "".
                encodedStr = URLEncoder.encode(str, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }
        }
        return encodedStr;
    }
}
