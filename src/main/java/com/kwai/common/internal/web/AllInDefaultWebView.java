/*
 * The constructor builds the inner WebView with JavaScript and DOM storage enabled and makes it
 * fill the frame. It routes the WebView's client callbacks here: URL loads go through handleUrl,
 * finished pages go to a bridge, and titles go to the handler. For page loads and bridge URLs, the
 * JSBridgeProxy from CommonConfigManager is consulted first and the local
 * WebViewJsBridgeProxyManager serves as the fallback. The proxy is looked up on every call, so one
 * set later still applies, and the title bar listener is passed to whichever bridge runs.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.JSBridgeProxy;

import java.util.Map;

/**
 * The SDK's page view: a WebView whose bridge URLs (scheme allin://) go to the JS bridges, whose
 * other URLs may be taken over by the page's OverrideUrlCallback, and whose page titles go to the
 * TitleBarHandler.
 */
public class AllInDefaultWebView extends FrameLayout implements BaseWebView {

    public interface OverrideUrlCallback {
        /** true when the URL was handled and must not load. */
        boolean loadUrl(String url);
    }

    public interface TitleBarHandler {
        void handleSetTitleText(String title);
    }

    private final WebView mWebView;
    /**
     * Local bridge registry, used when no JSBridgeProxy is configured or when the proxy's jsParser
     * returns false for a bridge URL.
     */
    private final WebViewJsBridgeProxyManager mBridgeManager = new WebViewJsBridgeProxyManager();
    private OverrideUrlCallback mOverrideUrlCallback;
    private TitleBarHandler mTitleBarHandler;
    private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener;

    public AllInDefaultWebView(Context context) {
        super(context);
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage gives pages localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Both overloads go to handleUrl: older Android versions call the String one, and API
            // 24 and later call the WebResourceRequest one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Here the proxy and the local registry exclude each other: exactly one of them is
                // told that the page finished loading.
                JSBridgeProxy proxy = CommonConfigManager.getJSBridgeProxy();
                if (proxy != null) {
                    proxy.onPageLoaded(view, mTitleBarListener);
                } else {
                    mBridgeManager.onPageLoaded(view, mTitleBarListener);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Without a handler the title is dropped.
                if (mTitleBarHandler != null) {
                    mTitleBarHandler.handleSetTitleText(title);
                }
            }
        });
        // MATCH_PARENT in both directions, so the WebView fills this frame.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A bridge URL always stops here: it goes to the configured bridge proxy, or to the shared
     * bridge registry when no proxy is set. Other URLs go to the override callback.
     */
    boolean handleUrl(String url) {
        if (url == null) {
            // A null URL is not taken over, so the WebView loads as usual.
            return false;
        }
        if (WebViewJsBridgeProxyManager.BRIDGE_SCHEME.equals(Uri.parse(url).getScheme())) {
            // Bridges receive a null activity when this view was built with a context that is not
            // an Activity, such as a ContextThemeWrapper.
            Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
            JSBridgeProxy proxy = CommonConfigManager.getJSBridgeProxy();
            // The local registry runs only when there is no proxy or when jsParser returns false.
            // Either way true is returned, so the WebView never navigates to a bridge URL.
            if (proxy == null || !proxy.jsParser(this, mTitleBarListener, activity, url, null)) {
                mBridgeManager.iFrameJSParser(this, url, null);
            }
            return true;
        }
        // A URL that is not a bridge URL loads normally unless a callback exists and returns true;
        // with no callback every such URL loads in place.
        return mOverrideUrlCallback != null && mOverrideUrlCallback.loadUrl(url);
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        // A null header map falls back to the one-argument overload.
        if (headers == null) {
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl(url, headers);
        }
    }

    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    public void setOverrideUrlCallback(OverrideUrlCallback callback) {
        mOverrideUrlCallback = callback;
    }

    public void setTitleBarHandler(TitleBarHandler handler) {
        mTitleBarHandler = handler;
    }

    /** The page's title bar as the bridges drive it (right button, red dot). */
    public void setTitleBarListener(WebViewJsBridgeProxyManager.TitleBarListener listener) {
        mTitleBarListener = listener;
    }

    /** Steps back through the page history; with none left the activity closes. */
    public void onBackPressed() {
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        JSBridgeProxy proxy = CommonConfigManager.getJSBridgeProxy();
        // The proxy is told about every back press, but it cannot stop the default handling below,
        // which always runs.
        if (proxy != null) {
            proxy.onBackPressed(mWebView, activity);
        }
        // For example, after opening page A and then B, back returns to A, and a further back with
        // no history left finishes the activity. With a context that is not an Activity, nothing
        // closes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void onDestroy() {
        // Detaches the WebView first, then stops and destroys it; this view must not be loaded
        // again afterwards.
        removeView(mWebView);
        mWebView.stopLoading();
        mWebView.destroy();
    }
}
