package com.qihoo.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils2 {

    public static String encodeUrl(String str) {
        String encodedStr = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                encodedStr = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return encodedStr;
    }



}
