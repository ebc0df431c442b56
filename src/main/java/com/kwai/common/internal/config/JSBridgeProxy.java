/*
 * Declares the hooks a host activity gives the SDK's web pages. A page's JS calls reach jsParser
 * as a method name and a parameter string. The activity passes on its page-load, activity-result,
 * back-press, permission-result and destroy callbacks together with the page they belong to.
 */
package com.kwai.common.internal.config;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;

/**
 * The platform layer's JS bridge, handed to the SDK's web pages through
 * GlobalConfigListener.getJsBridgeProxy().
 */
public interface JSBridgeProxy {

    void syncCookie(String url);

    void onDestory(String activityName);

    /**
     * @return true when one of the bridges handled the call
     */
    boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener,
                     Activity activity, String methodName, String params);

    void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener);

    void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(WebView webView, Activity activity);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult, plus the page and activity
     * that the result belongs to.
     */
    void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions,
                                    int[] grantResults);
}
