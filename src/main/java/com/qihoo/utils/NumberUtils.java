package com.qihoo.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    private static final Pattern LEADING_INTEGER = Pattern.compile("^-?\\d+");

    /**
     * The leading integer of a server value as text, so that Integer/Long.valueOf can take it:
     * " 12.5" gives "12", "-3x" gives "-3", and a value without leading digits (or null) gives "0".
     */
    public static String toNumber(String value) {
        Matcher matcher = LEADING_INTEGER.matcher(value == null ? "" : value.trim());
        return matcher.find() ? matcher.group() : "0";
    }
}
