/*
 * Declares blocking GET and POST variants plus a one-shot cookie that the platform layer can call.
 */
package com.kwai.common.internal.net;

import java.util.Map;

/**
 * Blocking HTTP calls the SDK offers to the platform layer (GlobalConfigListener.getHttpProxy).
 * Each returns the body of a successful answer, else null.
 */
public interface HttpProxy {

    String get(String url, Map<String, String> params, Map<String, String> headers);

    String postFrom(String url, Map<String, String> params, Map<String, String> headers);

    /**
     * OkHttpManager.HttpProxyImpl's method of the same name sends the params as one JSON object
     * body.
     */
    String postFormJSON(String url, Map<String, String> params, Map<String, String> headers);

    String postData(String url, Map<String, String> params, String data, Map<String, String> headers);

    /**
     * The cookie goes with the next request only.
     */
    void setOnceCookie(Map<String, String> cookie);
}
