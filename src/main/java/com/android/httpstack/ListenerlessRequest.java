package com.android.httpstack;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A request that has no response listener: its response is parsed and then dropped. The queue's
 * listener check lets it through.
 */
public abstract class ListenerlessRequest<T> extends Request<T> {

  public ListenerlessRequest(int method, String url, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
  }

  @Override
  protected void deliverResponse(T response) {
  }
}
