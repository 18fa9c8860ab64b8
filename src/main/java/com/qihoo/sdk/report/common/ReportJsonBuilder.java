/*
 * Turns report data into org.json objects: a header wrapper, custom event entries, third-party
 * platform entries and error entries. Every method catches its JSON or encoding exceptions and
 * prints them. A failure therefore yields a partly filled object rather than an exception, with
 * the fields before the failing put already set. The error path has two entry points:
 * buildErrorJsonWithContext collects the context's class name, the current time and the version
 * name, then hands them to buildErrorJson.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.event.CustomEvent;
import com.qihoo.sdk.report.social.PlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportJsonBuilder {

    /**
     * 报文头
     */
    public static JSONObject buildHeaderJson(Context context, long current) {
        JSONObject headerJsonMsg = null;
        // The client data object gets the fs timestamp added and is then nested under "header"
        // beside a fixed type of 2.
        JSONObject headJsonObj = QHStatAgent.getClientDataJSONObject(context, false);
        headerJsonMsg = new JSONObject();
        try {
            JsonUtil.put(headJsonObj, "fs", current);
            headerJsonMsg.put("header", headJsonObj);
            headerJsonMsg.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headerJsonMsg;
    }

    /**
     * 自定义事件json
     */
    public static JSONObject buildCustomEventJson(CustomEvent msg) {
        HashMap map;
        JSONObject jsonEntry = new JSONObject();
        try {
            // This is the time stamped when the CustomEvent was constructed, not when the JSON is
            // built.
            jsonEntry.put("time", msg.getTime());
            // getDur returns a Long that may be null; org.json's put with a null value removes the
            // key, so a null duration leaves "dur" out.
            jsonEntry.put("dur", msg.getDur());
            jsonEntry.put("key", msg.getKey());
            if (msg.getLabel() != null) {
                jsonEntry.put("label", msg.getLabel());
            }

            jsonEntry.put("acc", msg.getAcc());

            // A non-null but empty map still produces an empty "seg" object, while a null map
            // omits "seg" entirely.
            if (null != (map = msg.getSeg())) {
                JSONObject customKV = new JSONObject();
                for (Object key : map.keySet()) {
                    customKV.put(key.toString(), map.get(key.toString()));
                }
                jsonEntry.put("seg", customKV);
            }
        } catch (JSONException e) {
            ReportUtils.logDebug("JSON", "json error in emitCustomLogReport");
            e.printStackTrace();
        }

        return jsonEntry;
    }
    
    /**
     * 第三方授权注册json
     */
    public static JSONObject buildPlatformJson(PlatformData platform) {
        JSONObject jsonEntry = new JSONObject();
        try {
            jsonEntry.put("time", platform.getTime());
            // Enums are sent as ordinals, so reordering the platform or gender enum constants
            // changes the numbers reported.
            jsonEntry.put("plat", platform.getPlatform().ordinal());
            jsonEntry.put("uid", platform.getUserId());
            jsonEntry.put("wid", platform.getWeiboId());
            jsonEntry.put("name", platform.getName());
            // Without a gender the entry simply has no "gender" key.
            if(null != platform.getGender()){
                jsonEntry.put("gender", platform.getGender().ordinal());
            }
            
        } catch (JSONException e) {
            ReportUtils.logDebug("JSON", "json error in emitCustomLogReport");
            e.printStackTrace();
        }

        return jsonEntry;
    }

    /**
     * 错误日志的json
     */
    public static JSONObject buildErrorJsonWithContext(String stacktrace, Context context, String levelName) {
        // The activity name, time and version are all taken at the moment of this call.
        return buildErrorJson(stacktrace, levelName, ReportUtils.getContextClassName(context),
                System.currentTimeMillis(), ReportUtils.getVersionName(context));
    }

    public static JSONObject buildErrorJson(String stacktrace, String levelName, String activityName, long time,
            String versionName) {
        JSONObject jsonEntry = new JSONObject();
        try {
            // The stack trace is URL-encoded as UTF-8, so a space becomes "+" and a newline
            // becomes "%0A". If encoding throws, the time, level, activity and vn fields are never
            // set.
            jsonEntry.put("stacktrace", URLEncoder.encode(stacktrace, "utf-8"));
            jsonEntry.put("time", time);
            jsonEntry.put("level", levelName);
            jsonEntry.put("activity", activityName);
            JsonUtil.put(jsonEntry, "vn", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsonEntry;

    }
}
