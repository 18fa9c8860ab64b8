/*
 * Sends one report body as an HTTP POST and returns the outcome as a SendResult. create always
 * hands back one shared instance, but it overwrites the static network id on every call. send
 * builds the request through buildPost, which targets the alternate URL while
 * ReportSender.useAltUrl is set, and runs it on a fresh DefaultHttpClient. A 2xx reply clears that
 * flag and stores the resolved IP of the report host as LastIP. Ordinary exceptions become a
 * result carrying the exception message, while a getsockname AssertionError escapes as an
 * undeclared IOException.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.Build;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ContextPrefs;
import com.qihoo.sdk.report.common.ReportConfig;
import com.qihoo.sdk.report.common.ReportUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpNetwork implements NetworkChannel {

  /**
   * Shared by every caller of create, so the id passed most recently wins, even though the
   * instance is reused.
   */
  private static int networkId;
  private static String reportUrl = ReportConfig.REPORT_URL;
  private static HttpNetwork instance;

  private HttpNetwork() {
    // Turns HTTP keep-alive off process-wide, and only on API levels below FROYO.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      System.setProperty("http.keepAlive", "false");
    }
  }

  /**
   * 创建HTTP发送通道
   *
   * @param nId 网络ID
   * @return 创建的HTTP发送通道
   */
  public static NetworkChannel create(int nId) {
    networkId = nId;
    if (instance == null) {
      instance = new HttpNetwork();
    }
    return instance;
  }

  static HttpPost buildPost(String jsonReport) throws UnsupportedEncodingException {
    String url;
    // ReportSender starts with useAltUrl true, so posts go to ALT_REPORT_URL until the first 2xx
    // in send clears the flag.
    if (ReportSender.useAltUrl) {
      url = ReportConfig.ALT_REPORT_URL;
    } else {
      url = reportUrl;
    }
    HttpPost post = new HttpPost(url);
    if (QHStatAgent.isLoggingEnabled()) {
      ReportUtils.logDebug("postUrl", url);
    }
    // The body is sent as UTF-8 and labelled form-urlencoded, matching the "p=sdk&content=..."
    // string that ReportSender.buildPostBody produces.
    StringEntity entity = new StringEntity(jsonReport, "UTF-8");
    entity.setContentType("application/x-www-form-urlencoded");
    post.setEntity(entity);
    return post;
  }

  /**
   * Matches only when a cause is present and the message contains "getsockname failed"; send
   * rethrows any other AssertionError unchanged.
   */
  private static boolean isSocketError(AssertionError assertionError) {
    return assertionError.getCause() != null
        && assertionError.getMessage() != null
        && assertionError.getMessage().contains("getsockname failed");
  }

  @Override
  public int getNetworkId() {
    return networkId;
  }

  @Override
  public SendResult send(Context context, String postBody) {
    SendResult result = new SendResult();
    try {
      HttpPost post = buildPost(postBody);
      // Each send gets its own client, with a 45 s connection timeout and a 60 s socket read
      // timeout.
      HttpClient httpclient = new DefaultHttpClient();
      httpclient.getParams().setParameter(
          "http.connection.timeout", new Integer(45000));
      httpclient.getParams().setParameter(
          "http.socket.timeout", new Integer(60000));
      HttpResponse response = httpclient.execute(post);
      int responseCode = response.getStatusLine().getStatusCode();
      if (QHStatAgent.isLoggingEnabled()) {
        ReportUtils.logDebug("Network", "post:" + responseCode);
      }
      // Any status from 200 to 299 counts as success; for example, 204 succeeds, while 304 fails
      // with the message "304".
      result.setSuccess(responseCode >= 200 && responseCode < 300);
      result.setMessage("" + responseCode);
      if (!result.isSuccess() && QHStatAgent.isLoggingEnabled()) {
        ReportUtils.logErrorMessage("QHStatAgent", "HTTP error response code was "
            + responseCode
            + " from submitting event data: "
            + postBody);
      }
      if (result.isSuccess()) {
        ReportSender.useAltUrl = false;
        // The host comes from reportUrl even when the post went to the alternate URL. Building the
        // InetSocketAddress resolves the name, and getAddress is null when that fails, so LastIP
        // is written only for a resolved host.
        URL reportUri = new URL(reportUrl);
        InetSocketAddress address = new InetSocketAddress(
            reportUri.getHost(), 80);
        if (address != null && address.getAddress() != null) {
          ContextPrefs.saveString(context,
              "LastIP", address.getAddress().getHostAddress());
        }
      }
    } catch (AssertionError ae) {
      // throwUnchecked never returns; the throw in front of it only lets this branch end, and the
      // IOException escapes although send declares no checked exception.
      if (isSocketError(ae)) {
        IOException e = new IOException(ae.getMessage());
        throw throwUnchecked(e);
      }
      throw ae;
    } catch (Exception e) {
      // On this path setSuccess is never called; the result carries the exception message instead,
      // and the full body is logged with the error.
      result.setMessage(e.getMessage());
      ReportUtils.logError("QHStatAgent",
          "Got exception while trying to submit event data: "
              + postBody, e);
    }
    return result;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the given Throwable is thrown as-is, whatever its
    // type.
    throw (T) thrown;
  }
}
