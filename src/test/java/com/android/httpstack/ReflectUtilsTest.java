/*
 * Checks three ReflectUtils helpers under Robolectric. The first is parseJsonResponse, which
 * decodes bytes in a named charset into a JSONObject, a JSONArray or trimmed text. The second is
 * setRequestUrl, which replaces a request's URL. The third is checkListener, which in
 * VolleyLog.DEBUG mode refuses a request that has no response listener;
 * HttpClientManager.addRequest applies the same check before queueing.
 */
package com.android.httpstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.httpstack.client.HttpClientManager;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilsTest {

  /**
   * Encodes and decodes with the same charset, so only the parsing is under test.
   */
  private static Object parse(String text) throws Exception {
    return ReflectUtils.parseJsonResponse(text.getBytes("UTF-8"), "UTF-8");
  }

  /**
   * fail throws an AssertionError rather than a JSONException, so it escapes the catch and a parse
   * that succeeds fails the test, naming the charset.
   */
  private static void assertParseFails(byte[] bytes, String charset) {
    try {
      ReflectUtils.parseJsonResponse(bytes, charset);
      fail("parsed " + charset);
    } catch (JSONException expected) {
    }
  }

  @Test
  public void parseJsonResponseGivesObjectArrayOrTrimmedText() throws Exception {
    assertEquals(1, ((JSONObject) parse(" {\"a\":1}\r\n")).getInt("a"));
    assertEquals(2, ((JSONArray) parse("[1,2]")).getInt(1));
    // Input that is neither object nor array comes back as a string with its surrounding
    // whitespace trimmed.
    assertEquals("ok", parse("  ok\n"));
    // A leading byte-order mark is skipped, and on the next line one that follows whitespace is
    // skipped too.
    assertEquals(1, ((JSONObject) parse("\ufeff{\"a\":1}")).getInt("a"));
    assertEquals(3, ((JSONArray) parse(" \ufeff [3]")).getInt(0));

    // Empty input, a mark with only whitespace, null bytes and an unknown charset all fail as a
    // JSONException rather than some other exception.
    assertParseFails("".getBytes("UTF-8"), "UTF-8");
    assertParseFails("\ufeff \r\n".getBytes("UTF-8"), "UTF-8");
    assertParseFails(null, "UTF-8");
    assertParseFails("ok".getBytes("UTF-8"), "no-such-charset");
  }

  @Test
  public void setRequestUrlChangesTheUrlSent() {
    StringRequest request = new StringRequest(0, "http://a.example/x", null, null);
    ReflectUtils.setRequestUrl(request, "http://b.example/x");
    assertEquals("http://b.example/x", request.getUrl());
  }

  @Test
  public void addedRequestNeedsListenerInDebugUnlessListenerless() {
    // The flag is global, so it is saved here and restored in finally, and later tests see it
    // unchanged.
    boolean debug = VolleyLog.DEBUG;
    try {
      VolleyLog.DEBUG = true;
      ReflectUtils.checkListener(new JsonObjectRequest("http://a.example/", null, r -> { }, null));
      ReflectUtils.checkListener(new ListenerlessRequest<String>(0, "http://a.example/", null) {
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
          return null;
        }
      });
      try {
        // A StringRequest built with a null listener is refused with IllegalArgumentException
        // before it reaches the queue.
        HttpClientManager.getInstance().addRequest(new StringRequest(0, "http://a.example/", null, null));
        fail("request without listener queued");
      } catch (IllegalArgumentException expected) {
      }
      // With debug off, the same listenerless request passes.
      VolleyLog.DEBUG = false;
      ReflectUtils.checkListener(new StringRequest(0, "http://a.example/", null, null));
    } finally {
      VolleyLog.DEBUG = debug;
    }
  }
}
