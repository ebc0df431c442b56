/*
 * Declares the GET hook in two forms: one hands the body to a callback, the other returns it
 * directly.
 */
package com.kwai.allin.ad;

import java.util.Map;

/**
 * Makes the ad layer's GET requests; the host may set its own through ADApi.setHttpProxy.
 */
public interface OnHttpProxy {

    void onRequest(String url, Map<String, String> header, OnProxyResult result);

    String onRequest(String url, Map<String, String> header);

    interface OnProxyResult {
        void onResult(String json);
    }
}
