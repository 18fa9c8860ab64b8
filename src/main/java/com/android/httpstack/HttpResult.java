package com.android.httpstack;

import org.apache.http.HttpEntity;

/**
 * The outcome of HttpClientManager.execute: the response's entity, its body still unread.
 */
public class HttpResult {

  public final HttpEntity entity;

  public HttpResult(HttpEntity entity) {
    this.entity = entity;
  }
}
