/*
 * Runs one Volley request through the configured HttpStack and turns its HttpResponse into a
 * NetworkResponse. performRequest adds conditional headers from the request's cache entry with
 * addCacheHeaders, sends the request, and folds the reply headers into a case-insensitive map with
 * parseHeaders. A 304 is answered from the cache entry. 2xx replies and permitted 3xx replies
 * become an HttpStackResponse that carries the unread entity. Everything else, and every
 * exception, ends with a null result; the 3xx check asks the HttpUrlStack singleton whether the
 * URL contains a blocked path.
 */
package com.android.httpstack;

import android.os.SystemClock;

import com.android.volley.Cache;
import com.android.volley.VolleyLog;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.android.network.HttpStackResponse;
import com.qihoo.utils.AppLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;

public class HttpStackNetwork extends BasicNetwork {

  protected static final boolean DEBUG = VolleyLog.DEBUG;


  private static int timeoutMs = 3000;
  /**
   * Byte size handed to the ByteArrayPool that the one-argument constructor creates.
   */
  private static int bufferSize = 4096;

  public HttpStackNetwork(HttpStack httpStack) {
    this(httpStack, new ByteArrayPool(bufferSize));
  }

  public HttpStackNetwork(HttpStack httpStack, ByteArrayPool delegate) {
    super(httpStack, delegate);
  }

  /**
   * An etag becomes If-None-Match. A positive lastModified becomes If-Modified-Since, formatted as an
   * HTTP date from epoch milliseconds.
   */
  public static void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
    // If there's no cache entry, we're done.
    if (entry == null) {
      return;
    }

    if (entry.etag != null) {
      headers.put("If-None-Match", entry.etag);
    }

    if (entry.lastModified > 0) {
      headers.put("If-Modified-Since", DateUtils.formatDate(new Date(entry.lastModified)));
    }
  }

  protected static Map<String, String> parseHeaders(Header[] headers) {
    // Need to use a Map impl that ignores capitalization in the key.
    Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    // When a name appears more than once, in any letter case, the value from the later header
    // replaces the earlier one.
    for (int i = 0; i < headers.length; i++) {
      result.put(headers[i].getName(), headers[i].getValue());
    }
    return result;
  }

  @Override
  public NetworkResponse performRequest(Request request) {
    // elapsedRealtime is monotonic, so the network times computed from it are not skewed by
    // wall-clock changes.
    long requestStart = SystemClock.elapsedRealtime();
    NetworkResponse response = null;

    try {
      // 尝试通过指定的类去发送请求
      while (true) {
        // Every path through this body returns, breaks or throws, so the loop body runs only once.
        try {

          Map<String, String> headers = new HashMap<String, String>();
          addCacheHeaders(headers, request.getCacheEntry());

          System.setProperty("sun.net.http.allowRestrictedHeaders", "false");
          HttpResponse httpResponse = mHttpStack.performRequest(request, headers);
          int statusCode = httpResponse.getStatusLine().getStatusCode();

          Map<String, String> responseHeaders = parseHeaders(httpResponse.getAllHeaders());

          if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
            Cache.Entry entry = request.getCacheEntry();
            // Without a cached entry there is no body to reuse, so the 304 is returned with null
            // data.
            if (entry == null) {
              return new NetworkResponse(HttpStatus.SC_NOT_MODIFIED, null, responseHeaders, true,
                  SystemClock.elapsedRealtime() - requestStart);
            }
            // Fresh headers from the 304 are merged into the cached entry's headers, overwriting
            // same-named values, and the cached bytes are served as the body.
            entry.responseHeaders.putAll(responseHeaders);
            response = new NetworkResponse(HttpStatus.SC_NOT_MODIFIED, entry.data, entry.responseHeaders, true,
                SystemClock.elapsedRealtime() - requestStart);
          } else {
            long requestLatency = SystemClock.elapsedRealtime() - requestStart;
            // Accepts 200 to 399, except a 3xx whose URL contains a blocked path. For example, a
            // 302 for a URL that matches a blocked entry, or any 404, throws IOException, and the
            // caller gets null.
            if (statusCode >= 200 && statusCode < 400
                && !(statusCode >= 300 && statusCode < 400
                    && HttpUrlStack.getInstance().isBlockedPath(request.getUrl()))) {
              // The body is not read here: the response keeps the HttpEntity, with its stream
              // still open, in place of data bytes.
              response = new HttpStackResponse(statusCode, null, responseHeaders, false,
                  SystemClock.elapsedRealtime() - requestStart, httpResponse.getEntity());
            } else {
              throw new IOException();
            }
          }

          break;



        } catch (SocketTimeoutException e) {
          AppLog.e("VolleyUtils_Log", "SocketTimeoutException url = " + request.getUrl() + " e = "
              + e.getMessage());
          throw e;

        } catch (ConnectTimeoutException e) {
          AppLog.e("VolleyUtils_Log", "ConnectTimeoutException url = " + request.getUrl() + " e = "
              + e.getMessage());
          throw e;
        } catch (MalformedURLException e) {
          // This RuntimeException is still caught by the outer handler, so a bad URL also ends
          // with a null return instead of propagating.
          throw new RuntimeException("Bad URL " + request.getUrl(), e);
        } catch (UnknownHostException e) {
          AppLog.e("VolleyUtils_Log", "UnknownHostException url = " + request.getUrl() + " e = "
              + e.getMessage());
          throw e;
        } catch (IOException e) {
          AppLog.e("VolleyUtils_Log", "IOException url = " + request.getUrl() + " e = " + e.getMessage());
          throw e;
        }

      }

    } catch (Exception e) {
      // Any failure, including those rethrown above, is only printed here, and response is still
      // null because it is assigned just before the loop breaks.
      e.printStackTrace();
    }

    return response;
  }
}
