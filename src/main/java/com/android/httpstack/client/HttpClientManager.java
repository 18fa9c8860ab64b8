package com.android.httpstack.client;

import com.android.httpstack.HttpResult;
import com.android.httpstack.HttpStackNetwork;
import com.android.httpstack.HttpUrlStack;
import com.android.httpstack.ReflectUtils;
import com.android.network.HttpStackResponse;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.qihoo.utils.AppContext;

import java.io.File;
import java.io.IOException;

import org.apache.http.util.EntityUtils;

/**
 * The app's request queue. addRequest queues a request on one Volley RequestQueue, started once,
 * whose responses reach the listeners on the main thread; execute runs a request at once on the
 * calling thread through the same network.
 */
public class HttpClientManager {

  private static HttpClientManager sInstance = null;

  private final HttpStackNetwork network = new HttpStackNetwork(HttpUrlStack.getInstance());

  private final RequestQueue queue;

  private HttpClientManager() {
    File cacheDir = new File(AppContext.getContext().getCacheDir(), "volley");
    queue = new RequestQueue(new DiskBasedCache(cacheDir), new Network() {
      @Override
      public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        return readBody(network.performRequest(request));
      }
    });
    queue.start();
    ReflectUtils.nameDispatcherThreads(queue);
  }

  public static HttpClientManager getInstance() {
    if (sInstance == null) {
      synchronized (HttpClientManager.class) {
        if (sInstance == null) {
          sInstance = new HttpClientManager();
        }
      }
    }
    return sInstance;
  }

  public void addRequest(Request request) {
    ReflectUtils.checkListener(request);
    queue.add(request);
  }

  /**
   * Null when the request failed or the response carries no entity (a 304). The entity's body is
   * left unread, so its length can be checked without downloading it.
   */
  public HttpResult execute(Request request) {
    NetworkResponse response = network.performRequest(request);
    if (response instanceof HttpStackResponse) {
      return new HttpResult(((HttpStackResponse) response).entity);
    }
    return null;
  }

  /**
   * HttpStackNetwork leaves a 2xx body in the entity, while the requests' parsers read
   * NetworkResponse.data, so a queued response has its body read here. A null response (a failed
   * request) becomes an error for the request's error listener.
   */
  private static NetworkResponse readBody(NetworkResponse response) throws VolleyError {
    if (response == null) {
      throw new VolleyError("request failed");
    }
    if (!(response instanceof HttpStackResponse) || response.data != null) {
      return response;
    }
    try {
      byte[] data = EntityUtils.toByteArray(((HttpStackResponse) response).entity);
      return new NetworkResponse(response.statusCode, data, response.headers,
          response.notModified, response.networkTimeMs);
    } catch (IOException e) {
      throw new VolleyError(e);
    }
  }
}
