/*
 * Holds one custom event for reporting: a key, an optional label, an optional seg map, an acc
 * count and an optional duration, stamped with the creation time in milliseconds.
 * ReportJsonBuilder.buildCustomEventJson reads it through the getters. equals and hashCode cover
 * all six fields, including time. Two events with identical data created in different milliseconds
 * are therefore unequal.
 */
package com.qihoo.sdk.report.event;

import android.content.Context;

import java.util.HashMap;

/**
 * 自定义事件
 */
public class CustomEvent {
    private long time;
    private String key;
    private String label;
    private int acc;
    /**
     * Stored by reference, not copied, so changes made by the caller afterwards show up in the
     * JSON, in equals and in hashCode.
     */
    private HashMap seg;
    /**
     * Boxed so that null can mean no duration; a null duration drops the "dur" key from the JSON.
     */
    private Long dur;

    public CustomEvent(String key, String label, HashMap seg, int acc, Long dur) {
        this.key = key;
        this.label = label;
        this.acc = acc;
        this.time = System.currentTimeMillis();
        this.seg = seg;
        this.dur = dur;

    }

    /**
     * The context is ignored; construction is the same as with the five-argument constructor.
     */
    public CustomEvent(String key, String label, HashMap seg, int acc, Long dur, Context context) {
        this(key, label, seg, acc, dur);
    }

    /**
     * Always returns true; no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    public long getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getAcc() {
        return acc;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CustomEvent other = (CustomEvent) obj;
        if (acc != other.acc)
            return false;
        if (dur == null) {
            if (other.dur != null)
                return false;
        } else if (!dur.equals(other.dur))
            return false;
        if (seg == null) {
            if (other.seg != null)
                return false;
        } else if (!seg.equals(other.seg))
            return false;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        if (label == null) {
            if (other.label != null)
                return false;
        } else if (!label.equals(other.label))
            return false;
        if (time != other.time)
            return false;
        return true;
    }

    public Long getDur() {
        return dur;
    }

    public HashMap getSeg() {
        return seg;
    }

    /**
     * Mixes the same fields that equals compares, using the usual 31-multiplier scheme, so equal
     * events always hash alike. For example, boxing acc gives Integer.hashCode, which is acc
     * itself.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((Integer) acc).hashCode();
        result = prime * result + ((dur == null) ? 0 : dur.hashCode());
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        result = prime * result + ((seg == null) ? 0 : seg.hashCode());
        result = prime * result + ((Long) time).hashCode();
        return result;
    }

}
