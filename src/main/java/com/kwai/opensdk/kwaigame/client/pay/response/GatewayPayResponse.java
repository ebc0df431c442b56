/*
 * Immutable holder for one gateway reply: its code and msg strings plus a typed body. PayManager
 * sets the body to null for failures carried inside GatewayPayException.
 */
package com.kwai.opensdk.kwaigame.client.pay.response;

public class GatewayPayResponse<T> {
  private final T mBody;
  private final String mErrorCode;
  private final String mErrorMsg;

  public GatewayPayResponse(String errorCode, String errorMsg, T body) {
    this.mErrorCode = errorCode;
    this.mErrorMsg = errorMsg;
    this.mBody = body;
  }

  public T getBody() {
    return mBody;
  }

  public String getErrorCode() {
    return mErrorCode;
  }

  public String getErrorMsg() {
    return mErrorMsg;
  }
}
