/*
 * Tests HttpClientManager against a local HttpServer started for each test on a free loopback
 * port. The server answers /ok with 200 and any other path with 500, both with the same 14-byte
 * JSON body. One test queues two requests with addRequest and polls until each listener has fired.
 * The other calls execute synchronously and checks the HttpResult it returns, which is null on
 * failure.
 */
package com.android.httpstack.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.httpstack.HttpResult;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {

  private HttpServer server;
  private String base;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port; base is built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = "{\"name\":\"app\"}".getBytes("UTF-8");
      // The length is always 14, the byte count of {"name":"app"}, so execute's entity can be
      // checked against it.
      ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    // A delay of 0 stops the server at once, without waiting for open exchanges.
    server.stop(0);
  }

  /** Deliveries are posted to the main looper, so it is idled while the dispatchers work. */
  private static void await(AtomicReference<?> ref) throws InterruptedException {
    // The wait gives up after 10 seconds without failing, so a missing delivery surfaces in the
    // test's later get() checks.
    long end = System.currentTimeMillis() + 10000;
    while (ref.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  @Test
  public void queuedJsonRequestReachesListenerAndFailedOneErrorListener() throws Exception {
    AtomicReference<JSONObject> response = new AtomicReference<>();
    AtomicReference<VolleyError> error = new AtomicReference<>();
    HttpClientManager.getInstance().addRequest(new JsonObjectRequest(base + "/ok", null,
        response::set, e -> fail("unexpected error " + e)));
    HttpClientManager.getInstance().addRequest(new JsonObjectRequest(base + "/fail", null,
        r -> fail("unexpected response " + r), error::set));
    await(response);
    await(error);
    assertEquals("app", response.get().getString("name"));
    assertNotNull(error.get());
  }

  @Test
  public void executeReturnsEntityWithLengthOrNullOnFailure() {
    HttpResult result = HttpClientManager.getInstance()
        .execute(new StringRequest(0, base + "/ok", null, null));
    assertEquals(14, result.entity.getContentLength());
    // The 500 from any path other than /ok makes execute return null instead of a result.
    assertNull(HttpClientManager.getInstance()
        .execute(new StringRequest(0, base + "/fail", null, null)));
  }
}
