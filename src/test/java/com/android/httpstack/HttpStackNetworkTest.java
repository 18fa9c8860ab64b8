/*
 * Runs HttpStackNetwork over HttpUrlStack against a local HTTP server that is started fresh for
 * each test. The server's one handler chooses its reply by path: /ok sends 200 with the four-byte
 * body "data", /cached records If-None-Match and answers 304 with no body, /missing gives 404, and
 * any other path gives 500. Every reply carries an Expires header. The tests expect a 200 to leave
 * its body unread in the entity, a 304 to take data and headers from the cache entry when there is
 * one, and 4xx or 5xx statuses to give null.
 */
package com.android.httpstack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.network.HttpStackResponse;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpStackNetworkTest {

  private final HttpStackNetwork network = new HttpStackNetwork(HttpUrlStack.getInstance());
  private HttpServer server;
  private String base;
  /**
   * Written on the server's handler thread and read on the test thread, hence volatile.
   */
  private volatile String ifNoneMatch;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port; base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      String path = ex.getRequestURI().getPath();
      ex.getResponseHeaders().set("Expires", "never");
      if (path.equals("/ok")) {
        ex.sendResponseHeaders(200, 4);
        ex.getResponseBody().write("data".getBytes("UTF-8"));
      } else if (path.equals("/cached")) {
        ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        ex.sendResponseHeaders(304, -1);
      } else {
        ex.sendResponseHeaders(path.equals("/missing") ? 404 : 500, -1);
      }
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private Request<String> get(String path) {
    return new StringRequest(0, base + path, null, null);
  }

  @Test
  public void successCarriesTheUnreadEntity() throws Exception {
    NetworkResponse response = network.performRequest(get("/ok"));
    assertEquals(200, response.statusCode);
    // data stays null because the body is left in the entity, which the last assertion reads.
    assertNull(response.data);
    // The lookup of "expires" here and of "Expires" below are both expected to succeed, so header
    // names must match regardless of case.
    assertEquals("never", response.headers.get("expires"));
    assertEquals("data", EntityUtils.toString(((HttpStackResponse) response).entity));
  }

  @Test
  public void notModifiedGivesTheCachedEntryOrNullData() throws Exception {
    Cache.Entry entry = new Cache.Entry();
    entry.data = "old".getBytes("UTF-8");
    entry.etag = "\"v1\"";
    entry.responseHeaders = new HashMap<>();
    entry.responseHeaders.put("Old", "kept");
    Request<String> request = get("/cached");
    request.setCacheEntry(entry);

    NetworkResponse response = network.performRequest(request);
    // The cache entry's etag must arrive at the server as If-None-Match.
    assertEquals("\"v1\"", ifNoneMatch);
    assertEquals(304, response.statusCode);
    assertTrue(response.notModified);
    // With a cache entry, a 304 takes the entry's data and keeps the entry's headers alongside its
    // own.
    assertArrayEquals(entry.data, response.data);
    assertEquals("kept", response.headers.get("Old"));
    assertEquals("never", response.headers.get("Expires"));

    // Without a cache entry a 304 has nothing to fall back on, so data is null.
    response = network.performRequest(get("/cached"));
    assertEquals(304, response.statusCode);
    assertNull(response.data);
  }

  @Test
  public void clientAndServerErrorsGiveNull() {
    assertNull(network.performRequest(get("/missing")));
    assertNull(network.performRequest(get("/boom")));
  }
}
