/*
 * Base for the SDK's page commands. A subclass names its command and handles its URL, and may
 * override the no-op hooks that the manager fans out to every bridge for page, activity and
 * permission events. evaluateJavascript is the shared way back into the page. It checks the
 * callback name, builds the script and moves to the main thread.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * One page command. A page calls it by loading the URL {@code allin://<command>?callback=f&...}
 * (for example from a hidden iframe); WebViewJsBridgeProxyManager hands that URL to
 * executeIFrameJS of the bridge whose getBridgeCommand() matches, and the bridge answers by
 * calling the page's script function named in "callback".
 */
public abstract class BaseJSBridge {

    public abstract String getBridgeCommand();

    /**
     * Replies should go through evaluateJavascript, which switches to the main thread itself.
     */
    public abstract void executeIFrameJS(BaseWebView baseWebView, String url);

    public void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener) {
    }

    public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPress(WebView webView, Activity activity) {
    }

    public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Gets the page URL of the hosting activity when that activity is destroyed.
     */
    public void onDestory(String url) {
    }

    public void onFinish() {
    }

    /**
     * Calls {@code callback(data)} in the page on the main thread. Nothing happens when the
     * callback name is empty or not a plain (optionally dotted) function name, or the WebView is gone.
     */
    public static void evaluateJavascript(final WeakReference<WebView> webViewRef, String callback,
                                          JSONObject data, final ValueCallback<String> resultCallback) {
        // The name must be identifiers joined by dots. For example, "window.app.onResult" passes,
        // while "f(1)" or "a;b" fail, so only a function reference goes into the script.
        if (webViewRef == null || TextUtils.isEmpty(callback)
                || !callback.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
            return;
        }
        // For example, callback "cb" with data {"a":1} runs cb({"a":1}), and null data passes an
        // empty object.
        final String script = callback + "(" + (data == null ? "{}" : data.toString()) + ")";
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Resolved inside the runnable, so a WebView collected before a posted run is
                // skipped.
                WebView webView = webViewRef.get();
                if (webView != null) {
                    webView.evaluateJavascript(script, resultCallback);
                }
            }
        };
        // WebView calls must come from the main thread: on it the script runs at once, elsewhere
        // it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }
}
