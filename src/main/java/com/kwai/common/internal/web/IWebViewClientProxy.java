/*
 * Single-method hook the host implements to intercept navigation from SDK pages.
 */
package com.kwai.common.internal.web;

import android.webkit.WebView;

/**
 * Lets the host take over URL loading of the SDK's pay pages; true means the URL was handled.
 */
public interface IWebViewClientProxy {

    boolean shouldOverrideUrlLoading(WebView webView, String url);
}
