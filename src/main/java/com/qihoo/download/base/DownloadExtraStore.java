/*
 * Keeps one shared registry of extra download keys, each mapped to a ConfigValue default, built
 * from its own entries, ReservationDefaults and BookDefaults. It uses that registry to filter
 * per-download maps to and from JSON. toJson writes each registered, exportable entry as {"k":
 * key, "v": value} in a JSON array. fromJson reads such an array back and copies only registered
 * keys into the caller's map, so a key must be registered here before it can cross either way.
 */
package com.qihoo.download.base;

import android.text.TextUtils;

import com.qihoo.utils.AssertUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadExtraStore{
    /**
     * Created eagerly; the constructor is still public, so other instances with their own copies
     * of the defaults can exist.
     */
    private static final DownloadExtraStore instance = new DownloadExtraStore();

    public final Map values = new HashMap();

    public DownloadExtraStore(){
        values.put("logoUrl_160", new ConfigValue("", true));
        values.put("apkDataFlag", new ConfigValue(-1, true));
        values.put("apkDataUnpackPath", new ConfigValue("", true));

        values.put("processingBeforInstall", new ConfigValue(-1, false));
        values.put("needTipApkDataDlg", new ConfigValue(false, true));
        values.put("isUnZipSuc", new ConfigValue(false, true));
        values.put("DataZipTaskUnZipFile", new ConfigValue("", true));
        values.put("dataZipTaskUnZipFileLength", new ConfigValue("", true));
        values.put("apklabelName", new ConfigValue("", false));
        values.put("apkType", new ConfigValue(1, true));
        values.put("apkType2", new ConfigValue(1, true));

        values.put("serverId", new ConfigValue("", true));
        values.put("canUpdate", new ConfigValue(0, true));
        values.put("wifiAutoDownload", new ConfigValue("", false));
        values.put("noGift", new ConfigValue(0, false));
        values.put("microAppType", new ConfigValue(0, false));
        values.put("microAppUrl", new ConfigValue("", false));
        values.put("privilegeGift", new ConfigValue(0, false));


        values.put("pauseddByUser", new ConfigValue(-1, true));
        values.put("installlog", new ConfigValue("", true));
        values.put("installStatus", new ConfigValue(-1, true));

        values.put("diffUrl", new ConfigValue("", true));
        values.put("wholeApkSize", new ConfigValue(0, true));

        values.put("needRemoveFromList", new ConfigValue(false, true));
        values.put("monitorSystemInstall", new ConfigValue(0, true));

        // putAll overwrites on duplicate keys, so book defaults, added last, would replace earlier
        // entries of the same name.
        values.putAll(ReservationDefaults.getReservationDefaults());

        values.putAll(BookDefaults.getBookDefaults());
    }

    public static DownloadExtraStore getInstance(){
        return instance;
    }

    /**
     * Values come from the caller's map, not from the defaults. A JSONException on one entry is
     * printed and only that entry is dropped. An empty map yields "[]".
     */
    public String toJson (Map toJsonMap){


        JSONArray jsonArray = new JSONArray();

        Iterator it = toJsonMap.entrySet().iterator();
        while (it.hasNext()){
            JSONObject jsonObject = null ;

            Map.Entry<String, Object> entry = (Map.Entry)it.next();


            // Drops keys missing from the registry and those marked non-exportable, e.g.
            // apklabelName or noGift.
            ConfigValue cv = (ConfigValue)values.get(entry.getKey());
            if(cv != null && cv.exportable){
                try{
                    jsonObject = new JSONObject();
                    jsonObject.put("k", entry.getKey());
                    jsonObject.put("v", entry.getValue());

                    jsonArray.put(jsonObject);
                } catch (JSONException e){
                    e.printStackTrace ();
                }
            }
        }

        return jsonArray.toString();
    }

    /**
     * The exportable flag is not checked here. Non-object elements are skipped. A malformed string
     * stops parsing with the exception printed, leaving in fromJsonMap any entries already copied.
     */
    public void fromJson (final String arrayStr, Map fromJsonMap){

        try {
            JSONArray jsonArray = new JSONArray(arrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.opt(i);
                if(obj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) obj;
                    String key = jsonObject.optString("k");
                    Object value = jsonObject.opt("v");
                    if(!TextUtils.isEmpty(key) && value != null){
                        // An unregistered key reaches the assertion with false; if that returns,
                        // the check below still skips the key.
                        AssertUtils.assertTrue(values.containsKey(key));
                        if (values.containsKey(key)) {
                            fromJsonMap.put(key, value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
