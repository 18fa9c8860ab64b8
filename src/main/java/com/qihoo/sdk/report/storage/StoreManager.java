/*
 * Static front for a single DataStore, backed by ReportFileStore. Each accessor calls init when no
 * store is set yet, so callers need no separate setup, and every init call re-runs
 * ReportFileStore.init and replaces the store. Activity and social saves, plus event and exception
 * saves when isCheckSize is true, then run applyReportPolicy. Timed and terminate records skip
 * that policy step.
 */
package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.config.ConfigData;

import java.util.List;

import org.json.JSONObject;

public class StoreManager {
  /**
   * Stays null until init runs; isInitialized reports exactly this.
   */
  private static DataStore store = null;

  public static void init(Context context) {
    ReportFileStore.init(context);
    store = ReportFileStore.getInstance();
  }

  public static void saveConfig(Context context, ConfigData config) {
    if (store == null) {
      StoreManager.init(context);
    }
    store.saveConfig(context, config);
  }

  public static void removeCachedData(Context context, String filePath) {
    if (store == null) {
      StoreManager.init(context);
    }
    store.removeCachedData(context, filePath);
  }

  public static void saveActivity(Context context, String pageName,
                                  JSONObject record, DataUploadLevel level) {
    if (store == null) {
      StoreManager.init(context);
    }
    // Activity records are saved under the type "activity", with the page name passed through, and
    // the policy is checked every time.
    store.saveRecord(context, "activity", pageName, record, level);
    applyReportPolicy(context);
  }

  public static void saveException(Context context, String maxcrc,
                                   JSONObject record, boolean isCheckSize) {
    if (store == null) {
      init(context);
    }
    // Exceptions always use level L5, with maxcrc in the page-name argument of saveRecord.
    store.saveRecord(context, "exception", maxcrc, record, DataUploadLevel.L5);
    if (isCheckSize) {
      applyReportPolicy(context);
    }
  }

  public static void saveSocial(Context context, JSONObject record) {
    if (store == null) {
      init(context);
    }
    store.saveRecord(context, "social", record, DataUploadLevel.L5);
    applyReportPolicy(context);
  }

  public static void saveTimedRecord(Context context, JSONObject record,
                                     long type, DataUploadLevel level) {
    if (store == null) {
      init(context);
    }
    store.saveTimedRecord(context, record, type, level);
  }

  public static void saveEvent(Context context, JSONObject record,
                               boolean isCheckSize, DataUploadLevel level) {
    if (store == null) {
      init(context);
    }
    store.saveRecord(context, "event", record, level);
    if (isCheckSize) {
      applyReportPolicy(context);
    }
  }

  public static boolean isInitialized() {
    return store != null;
  }

  public static void cacheData(Context context, String filename) {
    if (store == null) {
      init(context);
    }
    store.cacheData(context, filename);
  }

  public static void saveTerminate(Context context, JSONObject record) {
    if (store == null) {
      init(context);
    }
    // Terminate records use the fixed level L5 and do not trigger the report policy.
    store.saveRecord(context, "terminate", record, DataUploadLevel.L5);
  }

  public static boolean isCacheEmpty(Context context) {
    if (store == null) {
      init(context);
    }
    return store.isCacheEmpty(context);
  }

  public static List getCachedData(Context context) {
    if (store == null) {
      init(context);
    }
    return store.getCachedData(context);
  }

  /**
   * Policy 1 calls handleStartup(context, false), and any other value does nothing; failures are
   * logged, not thrown.
   */
  public static void applyReportPolicy(Context context) {
    try {
      int policy = ReportUtils.getLocalReportPolicy(context);
      ReportUtils.logDebug("QHStore", "getReportPolicyMode=" + policy);
      if (policy == 1) {
        ReportUtils.handleStartup(context, false);
      }
    } catch (Exception e) {
      ReportUtils.logError("error", "", e);
    }
  }
}
