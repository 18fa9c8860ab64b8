/*
 * Sends report JSON through the configured network channels and replays cached reports.
 * initChannels must run first: it builds the channel list from a digit string and sets appContext,
 * which attachHeader and sendPendingReports use; without channels, sendReport returns false.
 * sendReport attaches a header and tries the channels in order until one succeeds. The last
 * failing channel id and error are kept in preferences as Network_PP and Network_ER, and later
 * attempts report them in the header as pp and er. On success the persistent send count is bumped
 * and that stored failure is cleared; sendPendingReports drops unreadable cached entries and stops
 * at the first failed send.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ContextPrefs;
import com.qihoo.sdk.report.common.CounterFlags;
import com.qihoo.sdk.report.common.CounterFlags.CounterKey;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.common.SharedPrefsUtil;
import com.qihoo.sdk.report.storage.StoreManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSender {

  /**
   * Starts true, so HttpNetwork posts to the alternate URL until its first 2xx response sets this
   * to false.
   */
  public static boolean useAltUrl = true;
  /**
   * Holds the NetworkChannel objects built by initChannels. hasChannels is true once at least one
   * exists.
   */
  private static List channels = new ArrayList();
  private static Context appContext;

  public static long getSendCount(Context context) {
    // Falls back to 1 when reading the stored count throws.
    long sendCount = 1L;
    try {
      sendCount = ReportConfig.getSendCount(context);
    } catch (Exception e) {
      ReportUtils.logError("error", "", e);
    }
    return sendCount;
  }

  /**
   * 创建网络通道
   *
   * @param config 网络通道号
   * @param index 字符位置
   */
  private static NetworkChannel createChannel(Context context, String config,
                                              int index) {
    // index is zero-based, and the check lets index equal to the length through, where substring
    // throws and null is returned. For example, with config "1", index 0 takes "1" and yields the
    // HTTP channel, while index 1 fails. Only the digit 1 maps to a channel; any other character
    // yields null.
    if (config != null && config.length() >= index) {
      index++;
      try {
        Integer networkId = Integer.parseInt(config.substring(
            index - 1, index));
        switch (networkId) {
        case 1:
          return HttpNetwork.create(networkId);
        default:
          break;
        }
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  /**
   * 设置数据包
   *
   * @param jsonDataSet 请求JSON对象
   * @return 生成的数据包内容
   */
  static String buildPostBody(JSONObject jsonDataSet)
      throws UnsupportedEncodingException {
    String json = jsonDataSet.toString();
    ReportUtils.logDebug("sendData", json);
    // The body is p=sdk plus the encoded JSON text as content, and HttpNetwork posts it unchanged.
    String ret = "p=sdk&content=" + ReportUtils.base64Encode(json);
    ReportUtils.logDebug("sendData", ret);
    return ret;
  }

  /**
   * 合并消息，添加消息头
   * 
   * @param context 上下文
   * @param jsonDataSet 消息包
   * @return 拼接完成的新消息包
   */
  static JSONObject attachHeader(Context context, JSONObject jsonDataSet) {
    try {
      JSONObject header;
      // A missing header is built fresh, and whether the set has an "exception" key is passed
      // along. An existing header only has its tt field refreshed with the current send count.
      if (!jsonDataSet.has("header")) {
        header = QHStatAgent.getClientDataJSONObject(appContext,
            jsonDataSet.has("exception"));
        jsonDataSet.put("header", header);
      } else {
        header = jsonDataSet.getJSONObject("header");
        try {
          header.put("tt", getSendCount(appContext));
        } catch (Exception e) {
          // Bit 2 of the report flags gates reporting the SDK's own errors through
          // QHStatAgent.onError under the tag "dcsdk"; the same check appears throughout this
          // class.
          if (ReportUtils.isBitSet(ReportConfig.getReportFlags(appContext),
              2)) {
            QHStatAgent.onError(appContext,
                ReportUtils.exceptionToString(e),
                "dcsdk");
          }
          e.printStackTrace();
        }
      }
      // Bit 0 adds the last report-host IP that HttpNetwork saved, under the key LIP.
      if (ReportUtils.isBitSet(ReportConfig.getReportFlags(appContext),
          0)) {
        JsonUtil.putValue(header, "LIP",
            ContextPrefs.getString(appContext, "LastIP", null));
      }
      // Counter flag 12 appends the current session to the terminate array, unless an entry with
      // the same session id (ignoring case) is already present. sn is then set to the array
      // length, but only if the header already has sn: for example, two entries plus a new session
      // gives sn = 3.
      if (ReportConfig.getCounterFlags(appContext).isEnabled(12)) {
        JSONObject se = SessionManager.getSessionJson(appContext);
        if (se != null) {
          JSONArray terminate = JsonUtil.getArray(
              jsonDataSet,
              "terminate");
          boolean isExist = false;
          for (int i = 0; i < terminate.length(); i++) {
            if (terminate.getJSONObject(i).getString("session")
                .equalsIgnoreCase(se.getString("session"))) {
              isExist = true;
              break;
            }
          }
          if (!isExist) {
            terminate.put(se);
          }
          if (header.has("sn")) {
            header.put("sn", terminate.length());
          }
        } else {
          ReportUtils.logDebug("QHStatAgent",
              "currentTerminate is null");
        }
      }
    } catch (Exception e) {
      if (ReportUtils.isBitSet(ReportConfig.getReportFlags(appContext),
          2)) {
        QHStatAgent.onError(appContext,
            ReportUtils.exceptionToString(e),
            "dcsdk");
      }
    }
    return jsonDataSet;
  }

  public static boolean hasChannels() {
    return channels.size() != 0;
  }

  public static void sendPendingReports() {
    // The loop always takes element 0, and every path that continues removes it from both the list
    // and the store, so each pass advances.
    List savedReports = StoreManager.getCachedData(appContext);
    while (savedReports != null && savedReports.size() != 0) {
      String content = (String) savedReports.get(0);
      JSONObject fileReport = null;
      try {
        String contentStr = ReportUtils.decodeBase64Gzip(content);
        // An entry that decodes to an empty object is deleted without being sent.
        if (contentStr.equals("{}")) {
          savedReports.remove(content);
          StoreManager.removeCachedData(appContext, content);
          continue;
        }
        fileReport = new JSONObject(contentStr);
        ReportUtils.logDebug("QHStatAgent", "FileData: "
            + fileReport.toString());
      } catch (Exception e) {
        ReportUtils.logErrorMessage("error", content);
        e.printStackTrace();
        savedReports.remove(content);
        StoreManager.removeCachedData(appContext, content);
        if (ReportUtils.isBitSet(ReportConfig.getReportFlags(appContext),
            2)) {
          QHStatAgent.onError(appContext,
              ReportUtils.exceptionToString(e),
              "dcsdk");
        }
        continue;
      }
      if (fileReport == null) {
        break;
      }
      try {
        boolean isSent = sendReport(appContext, fileReport);
        // Only a sent entry is deleted; a failure leaves it at the head and ends the loop, so the
        // next flush retries it first.
        if (isSent) {
          savedReports.remove(content);
          StoreManager.removeCachedData(appContext, content);
          QHStatAgent.setUploadFailed(false);
        } else {
          QHStatAgent.setUploadFailed(true);
          break;
        }
      } catch (Exception e) {
        ReportUtils.logError("QHStatAgent",
            "Got exception while trying to submit event data: "
                + fileReport.toString(), e);
        QHStatAgent.setUploadFailed(true);
        break;
      }
    }
  }

  /**
   * Shares the class lock with sendReport, so this read-increment-save cannot interleave with a
   * send in progress.
   */
  public synchronized static void incrementSendCount(Context context) {
    ReportConfig.saveSendCount(context,
        ReportConfig.getSendCount(context) + 1);
  }

  /**
   * 核心上传方法
   */
  public synchronized static boolean sendReport(Context context,
                                                JSONObject jsonDataSet) {
    // The class lock lets only one send run at a time; the method returns false when no channel
    // exists or every channel fails.
    boolean isSent = false;
    if (!hasChannels()) {
      ReportUtils.logErrorMessage("Network", "网络接口尚未初始化！");
    } else {
      try {
        jsonDataSet = attachHeader(context, jsonDataSet);
        Iterator networkItr = channels.iterator();
        while (networkItr.hasNext()) {
          NetworkChannel network = (NetworkChannel) networkItr
              .next();
          if (network == null) {
            continue;
          }
          ReportUtils.logDebug("Network", "NetworkId:"
              + network.getNetworkId());
          try {
            // Read from preferences on every pass, so a channel that failed earlier in this same
            // call is reported by the next channel's request. A stored id of 0 is never added.
            long preNetworkId = ContextPrefs.getLong(context,
                "Network_PP", 0L);
            if (preNetworkId > 0) {
              JsonUtil.putField(jsonDataSet, "header", "pp",
                  preNetworkId);
              String preError = ContextPrefs.getString(context,
                  "Network_ER",
                  null);
              if (preError != null) {
                // Swaps the ASCII characters : " , [ ] for full-width forms; for example, a:b,c
                // becomes a：b，c.
                preError = preError.replace(":", "：");
                preError = preError.replace("\"", "“");
                preError = preError.replace(",", "，");
                preError = preError.replace("[", "【");
                preError = preError.replace("]", "】");
              }
              JsonUtil.putField(jsonDataSet, "header",
                  "er", preError);
            }
            // The body is rebuilt per channel, after pp and er have been updated.
            SendResult r = network.send(context,
                buildPostBody(jsonDataSet)
            );
            // Each failure, like a send that throws, overwrites Network_PP and Network_ER and the
            // next channel is tried. A success ends the loop.
            if (!r.isSuccess()) {
              ContextPrefs
                  .saveLong(context,
                      "Network_PP",
                      network.getNetworkId());
              ContextPrefs.saveString(context,
                  "Network_ER",
                  r.getMessage());
            } else {
              isSent = true;
              break;
            }
          } catch (Exception e) {
            ContextPrefs.saveLong(context, "Network_PP", network.getNetworkId());
            ContextPrefs.saveString(context, "Network_ER", e.getMessage());
          }
        }
        // After a success, LastSendDate is reset, the send count goes up, the stored failure is
        // removed and the version name is recorded; any error here is ignored and isSent stays
        // true.
        if (isSent) {
          try {
            CounterFlags.reset(appContext,
                CounterKey.LastSendDate.name());
            incrementSendCount(context);
            ContextPrefs.remove(context,
                "Network_PP");
            ContextPrefs.remove(context,
                "Network_ER");
            SharedPrefsUtil.put(context, "LastVersion",
                ReportUtils.getVersionName(context));
          } catch (Exception e) {
          }
        }
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        isSent = false;
      } catch (InternalError e) {
        e.printStackTrace();
        isSent = false;
      } catch (StackOverflowError e) {
        e.printStackTrace();
        isSent = false;
      } catch (Exception e) {
        e.printStackTrace();
        isSent = false;
      }
    }
    return isSent;
  }

  public static void flush() {
    // Same as sendPendingReports; nothing is added.
    sendPendingReports();
  }

  /**
   * 创建网络通道对象
   *
   * @param context 上下文对象
   */
  public static void initChannels(Context context) {
    // Concatenating with "" turns a null config into the text "null", whose characters are not
    // digits, so no channel is created.
    String config = "" + ReportConfig.getNetworkChannelConfig(context
        );

    // Reads up to the first 10 characters and only appends to the list. HttpNetwork.create returns
    // one shared instance, so "11" adds that same object twice.
    for (int i = 0; i < 10; i++) {
      NetworkChannel network = createChannel(context, config,
          i);
      if (network != null) {
        channels.add(network);
      }
    }
    ReportUtils.logDebug("Network", "共有" + channels.size() + "个协议");
    // 使用可保持生命周期的应用程序级上下文
    appContext = context.getApplicationContext();
  }

}
