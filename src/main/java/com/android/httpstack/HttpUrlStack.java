/*
 * Implements HttpStack on HttpURLConnection, shared through a lazily created singleton.
 * performRequest merges the request's headers with the extra headers and opens a connection using
 * the request's timeout. It applies the headers, then lets configureMethod set the verb and write
 * any body. Finally it wraps the status, the first value of each header and the response stream in
 * an Apache HttpResponse. Two synchronized lists steer behaviour: blockedPaths turns off redirect
 * following for matching plain-HTTP URLs and is also read by HttpStackNetwork, while allowedHosts
 * selects the hosts whose request bodies are gzip-compressed. Checked exceptions escape
 * performRequest, which declares none, through sneakyThrow.
 */
package com.android.httpstack;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class HttpUrlStack extends HurlStack {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  private static volatile HttpUrlStack sInstance = null;

  // 禁止重定向链表
  private List blockedPaths = new ArrayList();

  // 需要压缩上传的链表
  private List allowedHosts = new ArrayList();


  public static HttpUrlStack getInstance() {
    if (sInstance == null) {
      synchronized (HttpUrlStack.class) {
        if (sInstance == null) {
          sInstance = new HttpUrlStack();
        }
      }
    }
    return sInstance;
  }


  /**
   * Goes through the overridden createConnection, so the blocked-path redirect rule applies. The
   * request's timeout in milliseconds is used for both connect and read.
   */
  private HttpURLConnection openConnection(URL url, Request request) throws IOException {
    HttpURLConnection connection = createConnection(url);

    int timeoutMs = request.getTimeoutMs();
    connection.setConnectTimeout(timeoutMs);
    connection.setReadTimeout(timeoutMs);
    connection.setUseCaches(false);
    connection.setDoInput(true);

    return connection;
  }

  /**
   * For error statuses getInputStream throws, so the error stream becomes the content and the
   * caller can still read the error body. The content length is -1 when the server sent none.
   */
  private static HttpEntity toHttpEntity(HttpURLConnection connection) {
    BasicHttpEntity entity = new BasicHttpEntity();
    InputStream input;
    try {
      input = connection.getInputStream();
    } catch (IOException ioe) {
      input = connection.getErrorStream();
    }
    entity.setContent(input);
    entity.setContentLength(connection.getContentLength());
    entity.setContentEncoding(connection.getContentEncoding());
    entity.setContentType(connection.getContentType());
    return entity;
  }

  /**
   * Maps the request's method code to an HTTP verb. DEPRECATED_GET_OR_POST sends a POST only when
   * getPostBody() is non-null, and otherwise leaves the connection's default method. Any other
   * unknown code throws IllegalStateException.
   */
  static void configureMethod(HttpURLConnection connection, Request request) throws IOException, AuthFailureError {
    switch (request.getMethod()) {
      case Request.Method.DEPRECATED_GET_OR_POST:
        byte[] paramsBytes = request.getPostBody();
        if (paramsBytes != null) {
          connection.setDoOutput(true);
          connection.setRequestMethod("POST");
          connection.addRequestProperty("Content-Type", request.getPostBodyContentType());
          DataOutputStream out = new DataOutputStream(connection.getOutputStream());
          out.write(paramsBytes);
          out.close();
        }
        break;
      case Request.Method.GET:
        connection.setRequestMethod("GET");
        break;
      case Request.Method.DELETE:
        connection.setRequestMethod("DELETE");
        break;
      case Request.Method.POST:
        connection.setRequestMethod("POST");
        writeBody(connection, request);
        break;
      case Request.Method.PUT:
        connection.setRequestMethod("PUT");
        writeBody(connection, request);
        break;
      case Request.Method.HEAD:
        connection.setRequestMethod("HEAD");
        break;
      case Request.Method.OPTIONS:
        connection.setRequestMethod("OPTIONS");
        break;
      case Request.Method.TRACE:
        connection.setRequestMethod("TRACE");
        break;
      case Request.Method.PATCH:
        connection.setRequestMethod("PATCH");
        writeBody(connection, request);
        break;
      default:
        throw new IllegalStateException("Unknown method type.");
    }
  }

  /**
   * Matches only when a listed host equals the URL's host exactly, with letter case counted.
   */
  private boolean isHostAllowed(URL url) {
    synchronized (allowedHosts) {
      for (String host : (List<String>) allowedHosts) {
        if (host.equals(url.getHost())) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Does nothing when getBody() is null. Content-Encoding must be set before getOutputStream, because
   * request properties cannot change once the stream is open.
   */
  private static void writeBody(HttpURLConnection connection, Request request) throws IOException, AuthFailureError {
    byte[] body = request.getBody();
    if (body != null) {
      connection.setDoOutput(true);
      connection.addRequestProperty("Content-Type", request.getBodyContentType());
      OutputStream out;
      // Gzip is used only when the caller set no Content-Encoding and the host is listed in
      // allowedHosts.
      if (!connection.getRequestProperties().containsKey("Content-Encoding")
          && HttpUrlStack.getInstance().isHostAllowed(connection.getURL())) {
        connection.addRequestProperty("Content-Encoding", "gzip");
        out = new GZIPOutputStream(connection.getOutputStream());
      } else {
        out = new DataOutputStream(connection.getOutputStream());
      }
      out.write(body);
      // Closing the GZIPOutputStream writes the gzip trailer, so the compressed body is incomplete
      // until this runs.
      out.close();

    }
  }

  @Override
  protected HttpURLConnection createConnection(URL url) throws IOException {
    HttpURLConnection connection = super.createConnection(url);
    if (!url.getProtocol().equals("https") && isBlockedPath(url.getHost() + url.getPath())) {
      connection.setInstanceFollowRedirects(false);
    }
    return connection;
  }

  @Override
  public HttpResponse performRequest(Request request, Map extraHeaders) {

    try {
      String url = request.getUrl();
      HashMap map = new HashMap();
      map.putAll(request.getHeaders());
      // Added after the request's own headers, so an extra header replaces a request header that
      // has the identical key; the HashMap compares keys with case counted.
      map.putAll(extraHeaders);
      URL parsedUrl = new URL(url);
      HttpURLConnection connection = openConnection(parsedUrl, request);

      // Headers must be added before configureMethod, because writing a body opens the output
      // stream, after which request properties can no longer be changed.
      for (String headerName : (Set<String>) map.keySet()) {
        connection.addRequestProperty(headerName, (String) map.get(headerName));
      }

      configureMethod(connection, request);

      // The status line always reports HTTP/1.1, whatever protocol was actually used.
      ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
      if (connection.getResponseCode() == -1) {
        // -1 is returned by getResponseCode() if the response code could not be retrieved.
        // Signal to the caller that something was wrong with the connection.
        throw new IOException("Could not retrieve response code from HttpUrlConnection.");
      }

      BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion,
          connection.getResponseCode(), connection.getResponseMessage());
      BasicHttpResponse response = new BasicHttpResponse(responseStatus);
      HttpEntity entity = toHttpEntity(connection);
      response.setEntity(entity);
      // Add all headers.
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        // Only the first value of each header is kept, so a repeated header such as Set-Cookie
        // keeps just one value. The null key holds the status line and is skipped.
        if (header.getKey() != null) {
          Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
          response.addHeader(h);
        }
      }
      return response;
    } catch (Exception e) {
      // Checked exceptions such as SocketTimeoutException pass through unchanged, so
      // HttpStackNetwork's typed catch blocks still see them.
      throw sneakyThrow(e);
    }
  }

  // 重定向控制，匹配黑名单
  public boolean isBlockedPath(String url) {
    // Lower-cases the URL but not the stored entries, so an entry matches only if it is written in
    // lower case. A substring match anywhere in the URL counts.
    synchronized (blockedPaths) {
      for (String path : (List<String>) blockedPaths)
        if (url.toLowerCase().contains(path))
          return true;
    }
    return false;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown as it is. The RuntimeException
    // return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
