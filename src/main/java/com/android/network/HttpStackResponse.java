package com.android.network;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * A network response that also carries the stack's entity, whose body has not been read.
 */
public class HttpStackResponse extends NetworkResponse {

  public final HttpEntity entity;

  public HttpStackResponse(int statusCode, byte[] data, Map<String, String> headers,
      boolean notModified, long networkTimeMs, HttpEntity entity) {
    super(statusCode, data, headers, notModified, networkTimeMs);
    this.entity = entity;
  }
}
