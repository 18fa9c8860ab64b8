/*
 * Runs HttpUrlStack.performRequest against a local server that records, in order, each request's
 * method, its X-A and X-B headers, its Content-Type and its body. The server replies 404 with body
 * "gone" on /missing and 200 with no body everywhere else. Each request sets X-A and X-B to "req",
 * and each send also passes X-B as "extra" among the additional headers. The tests check how
 * method codes map to HTTP verbs, that additional headers override the request's own, which verbs
 * carry the form body, and that an error status keeps its body.
 */
package com.android.httpstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlStackTest {

  private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

  /**
   * Synchronized because the server's handler thread adds to it while the test thread later
   * compares it.
   */
  private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
  private HttpServer server;
  private String url;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      InputStream in = ex.getRequestBody();
      for (int b; (b = in.read()) != -1; ) {
        body.write(b);
      }
      Headers h = ex.getRequestHeaders();
      seen.add(ex.getRequestMethod() + " " + h.getFirst("X-A") + " " + h.getFirst("X-B") + " "
          + h.getFirst("Content-Type") + " " + body);
      if (ex.getRequestURI().getPath().equals("/missing")) {
        ex.sendResponseHeaders(404, 4);
        ex.getResponseBody().write("gone".getBytes("UTF-8"));
      } else {
        ex.sendResponseHeaders(200, -1);
      }
      ex.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /**
   * getBody and getPostBody return the same bytes, so the body sent does not depend on which one
   * the stack reads for a given code.
   */
  private static Request<String> request(int method, String url, final byte[] body) {
    return new StringRequest(method, url, null, null) {
      @Override
      public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-A", "req");
        headers.put("X-B", "req");
        return headers;
      }

      @Override
      public byte[] getBody() {
        return body;
      }

      @Override
      public byte[] getPostBody() {
        return body;
      }
    };
  }

  private HttpResponse send(int method, byte[] body) {
    return HttpUrlStack.getInstance().performRequest(request(method, url, body),
        Collections.singletonMap("X-B", "extra"));
  }

  @Test
  public void sendsEachMethodCodeWithHeadersAndBody() throws Exception {
    byte[] body = "b=1".getBytes("UTF-8");
    // Code -1 sends POST when a body is given and GET when it is null; these two calls make the
    // first two entries of seen.
    send(-1, body);
    send(-1, null);
    // Code 7 (PATCH) is left out: the JVM's HttpURLConnection refuses that verb, Android's does not.
    for (int method = 0; method <= 6; method++) {
      assertEquals(200, send(method, body).getStatusLine().getStatusCode());
    }
    // X-B arrives as "extra", so the additional header replaced the request's "req", while X-A
    // keeps "req".
    String with = " req extra " + FORM + " b=1";
    String without = " req extra null ";
    // Codes 0 to 6 map to GET, POST, PUT, DELETE, HEAD, OPTIONS and TRACE. Only POST and PUT send
    // the body with the form content type; the others send neither, even though b=1 was supplied.
    assertEquals(Arrays.asList("POST" + with, "GET" + without, "GET" + without,
        "POST" + with, "PUT" + with, "DELETE" + without, "HEAD" + without,
        "OPTIONS" + without, "TRACE" + without), seen);

    try {
      // 8 lies past the last method code, and the stack is expected to throw
      // IllegalStateException.
      send(8, body);
      fail("unknown method code accepted");
    } catch (IllegalStateException expected) {
    }
  }

  @Test
  public void errorStatusKeepsTheBodyInTheEntity() throws Exception {
    // Even on an error status, the response body must still reach the entity rather than be
    // dropped.
    HttpResponse response = HttpUrlStack.getInstance()
        .performRequest(request(0, url + "missing", null), Collections.emptyMap());
    assertEquals(404, response.getStatusLine().getStatusCode());
    assertEquals("gone", EntityUtils.toString(response.getEntity()));
  }
}
