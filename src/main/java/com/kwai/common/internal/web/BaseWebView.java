/*
 * Lets a bridge reach the WebView it answers and its context without knowing the hosting view
 * class.
 */
package com.kwai.common.internal.web;

import android.content.Context;
import android.webkit.WebView;

/**
 * A view that hosts one WebView; JS bridges reach the page and its context through it.
 */
public interface BaseWebView {

    WebView getWebView();

    Context getContext();
}
