package com.qihoo.sdk.report.event;

/**
 * Last known position as text; empty when none is known.
 */
public class LocationInfo {
    public String latitude = "";
    public String longitude = "";
}
