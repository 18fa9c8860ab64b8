/*
 * Mutable holder pairing one string key with one string value.
 */
package com.qihoo.utils;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String k, String v) {
        key = k;
        value = v;
    }
}
