/*
 * Contract for persisting report records, configuration and cached upload payloads; StoreManager
 * holds one implementation and forwards every call to it. Records are saved by a type string and
 * an upload level. Cached entries listed by getCachedData are removed one at a time through
 * removeCachedData as ReportSender sends or discards them.
 */
package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.config.ConfigData;

import java.util.List;

import org.json.JSONObject;

public interface DataStore {
  public abstract void saveConfig(Context context, ConfigData reportConfig);

  public abstract void removeCachedData(Context context, String filePath);

  public abstract void cacheData(Context context, String filename);

  public abstract boolean isCacheEmpty(Context context);

  public abstract void removeDataGroup(Context context, String group);

  /**
   * ReportSender casts each element to a String, decodes it, and passes that same string back to
   * removeCachedData.
   */
  public abstract List getCachedData(Context context);

  public abstract void saveRecord(Context context, String type, String pageName,
                                  JSONObject record, DataUploadLevel level);

  public abstract void saveRecord(Context context, String type, JSONObject record,
                                  DataUploadLevel level);

  public abstract void saveTimedRecord(Context context, JSONObject record,
                                       long type, DataUploadLevel level);
}
