package com.qihoo.sdk.report.network;

/**
 * Outcome of one send: success, and a message (the status code, or the error).
 */
public class SendResult {
  private boolean success;
  private String message;

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
