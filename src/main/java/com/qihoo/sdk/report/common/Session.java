/*
 * Holds one usage session in memory: an id, creation, pause and termination times in milliseconds,
 * and a map from activity name to accumulated duration. It converts the session to and from JSON
 * so it can be stored as text. A session either starts fresh at the current time or is rebuilt
 * from earlier JSON. addActivity moves the pause time forward on each record, and terminate takes
 * the end time from that pause time.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private String sessionId;
    private long createTime;
    private long pauseTime;
    private long terminateTime;
    /**
     * Activity name mapped to its summed duration as a Long; written out by toJson under the
     * "activity" key.
     */
    private HashMap activities;

    public Session(Context context) {
        this.activities = new HashMap();
        this.reset(context);
    }

    private static long readTime(long time) {
        return time;
    }

    private static long writeTime(long time) {
        return time;
    }

    /**
     * reset runs first so both times start at now and the map exists, since this constructor never
     * assigns the field itself. A missing or mistyped key throws JSONException, which is printed
     * and stops parsing there; later fields keep their reset or default values, for example a null
     * id.
     */
    public Session(Context context, String json) {
        try {
            this.reset(context);
            JSONObject jobj = new JSONObject(json);
            this.sessionId = jobj.getString("session");
            long temp = jobj.getLong("createTime");
            this.createTime = writeTime(temp);
            temp = jobj.getLong("terminateTime");
            this.terminateTime = writeTime(temp);
            if (jobj.has("pauseTime")) {
                temp = jobj.getLong("pauseTime");
                this.pauseTime = writeTime(temp);
            } else {
                // JSON without pauseTime, such as toJson(false) output, takes the creation time
                // instead.
                this.pauseTime = this.createTime;
            }

            JSONObject subJson = jobj.getJSONObject("activity");
            Iterator iter = subJson.keys();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                long time = subJson.getLong(key);
                this.activities.put(key, time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * showPauseTime affects only the pauseTime key; toString passes true.
     */
    public JSONObject toJson(boolean showPauseTime) {
        JSONObject activityJson = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        Iterator iter = this.activities.keySet().iterator();

        try {
            while (iter.hasNext()) {
                String key = (String) iter.next();
                activityJson.put(key, this.activities.get(key));
            }

            jsonObj.put("session", this.sessionId);
            if (showPauseTime) {
                jsonObj.put("pauseTime", this.pauseTime);
            }

            jsonObj.put("createTime", readTime(this.createTime));
            jsonObj.put("terminateTime", readTime(this.terminateTime));
            jsonObj.put("activity", activityJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * The null check lets the JSON constructor call this before activities has been assigned.
     */
    public void reset(Context context) {
        if (this.activities == null) {
            this.activities = new HashMap();
        } else {
            this.activities.clear();
        }

        this.createTime = System.currentTimeMillis();
        this.pauseTime = System.currentTimeMillis();
    }

    /**
     * Each call marks now as the pause time and adds duration to any earlier total, so recording
     * "Main" with 300 and then 200 stores 500.
     */
    public void addActivity(Context context, String activity, long duration) {
        this.pauseTime = System.currentTimeMillis();
        if (this.activities.containsKey(activity)) {
            duration += ((Long) this.activities.get(activity)).longValue();
            this.activities.put(activity, duration);
        } else {
            this.activities.put(activity, duration);
        }

    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isSessionIdEmpty() {
        return TextUtils.isEmpty(this.sessionId);
    }

    /**
     * The end time is normally the last recorded pause; the current time is used only when
     * pauseTime is zero or negative.
     */
    public void terminate(Context context) {
        if (this.pauseTime > 0L) {
            this.terminateTime = this.pauseTime;
        } else {
            this.terminateTime = System.currentTimeMillis();
        }

    }

    @Override
    public String toString() {
        return this.toJson(true).toString();
    }
}
