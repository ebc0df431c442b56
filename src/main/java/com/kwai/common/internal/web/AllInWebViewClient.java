/*
 * Builds and drives a Dialog that shows a web page; the dialog is created on the first openUrl and
 * torn down on dismiss. Page messages come either through a JSReceiver JavaScript object or
 * through a bridge-scheme URL caught in handleUrl. Both reach the AllInWebViewListener registered
 * under that bridge name in mBridges. The AllInWebViewClientListener sees the settings, load start
 * and finish, each followed URL, share taps and teardown. Dismissing nulls mWebView and mDialog,
 * so the next openUrl builds a fresh window and attaches every registered bridge again.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.internal.web.model.AllInWebViewWindowStyle;
import com.kwai.common.utils.KwaiUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a page in a window over the given activity (full screen for the FullScreen style) with a
 * tool bar (close, title, share when the config has share options) and a progress bar.
 * A page posts a message to a bridge registered with registerJSBridge either through the
 * JavaScript object of that name ({@code TestBridge.postMessage(json)}) or by loading
 * {@code allin://TestBridge?message=<json>}; the answer goes back with callJS.
 */
public class AllInWebViewClient {
    /**
     * Same scheme as the manager's bridge URLs, but here the URL's host is looked up only in
     * mBridges.
     */
    private static final String SCHEME = WebViewJsBridgeProxyManager.BRIDGE_SCHEME;

    private final Activity mActivity;
    private final AllInWebViewConfig mConfig;
    private final AllInWebViewClientListener mListener;
    /**
     * Kept beyond any one WebView, so bridges registered before the window exists, or before a
     * dismiss, are attached to each new WebView in createWindow. Registering a name again replaces
     * its listener.
     */
    private final Map<String, AllInWebViewListener> mBridges = new HashMap<>();
    private WebView mWebView;
    private Dialog mDialog;
    private TextView mTitleTv;
    private ProgressBar mProgressBar;

    public AllInWebViewClient(Activity activity, AllInWebViewConfig config, AllInWebViewClientListener listener) {
        mActivity = activity;
        // A null config falls back to the defaults: full screen with every bar shown.
        mConfig = config == null ? new AllInWebViewConfig() : config;
        mListener = listener;
    }

    public void registerJSBridge(String name, AllInWebViewListener listener) {
        if (TextUtils.isEmpty(name) || listener == null) {
            return;
        }
        mBridges.put(name, listener);
        if (mWebView != null) {
            // A bridge added while a page is open is attached at once, but the page only sees the
            // object after its next load.
            mWebView.addJavascriptInterface(new JSReceiver(listener), name);
        }
    }

    /** Calls the page's script function callback with data. */
    public void callJS(String callback, JSONObject data, ValueCallback<String> resultCallback) {
        // mWebView is null before the first openUrl and after a dismiss; the weak reference then
        // yields null and nothing runs.
        BaseJSBridge.evaluateJavascript(new WeakReference<>(mWebView), callback, data, resultCallback);
    }

    public void openUrl(String url) {
        if (mActivity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The window is built before the deny check, so a denied first URL still leaves a dialog
        // that was created but not shown.
        if (mDialog == null) {
            createWindow();
        }
        // This check covers the URL passed here; links the page follows are checked in handleUrl.
        // A true answer drops the URL silently.
        if (mListener != null && mListener.shouldDenyRequest(this, url)) {
            return;
        }
        mWebView.loadUrl(url);
        // A second openUrl while the dialog shows just loads the new URL in the same window.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void createWindow() {
        // Any style other than FullScreen gets the platform dialog theme.
        int theme = mConfig.getWindowStyle() == AllInWebViewWindowStyle.FullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog;
        mDialog = new Dialog(mActivity, theme);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        RelativeLayout toolBar = new RelativeLayout(mActivity);
        TextView closeTv = new TextView(mActivity);
        closeTv.setText("X");
        closeTv.setTextColor(Color.BLACK);
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setPadding(KwaiUtil.dp2px(16), 0, KwaiUtil.dp2px(16), 0);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener below, which destroys the WebView.
                mDialog.dismiss();
            }
        });
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        toolBar.addView(closeTv, closeLp);

        mTitleTv = new TextView(mActivity);
        mTitleTv.setTextColor(Color.BLACK);
        // Hides only the text; the close button and tool bar stay.
        mTitleTv.setVisibility(mConfig.isHideTitle() ? View.GONE : View.VISIBLE);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolBar.addView(mTitleTv, titleLp);

        // The share button is added only when the configured share value yields at least one share
        // view.
        if (!WebViewShareDialog.getShareView(mConfig.getShareValue()).isEmpty()) {
            TextView shareTv = new TextView(mActivity);
            shareTv.setText("...");
            shareTv.setTextColor(Color.BLACK);
            shareTv.setGravity(Gravity.CENTER);
            shareTv.setPadding(KwaiUtil.dp2px(16), 0, KwaiUtil.dp2px(16), 0);
            shareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });
            RelativeLayout.LayoutParams shareLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shareLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            toolBar.addView(shareTv, shareLp);
        }
        // Hiding the tool bar also hides the close and share buttons.
        toolBar.setVisibility(mConfig.isHideToolBar() ? View.GONE : View.VISIBLE);
        root.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(49)));

        // Horizontal style, so the 0 to 100 values from onProgressChanged are drawn as a filling
        // bar.
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setVisibility(mConfig.isHideProgressBar() ? View.GONE : View.VISIBLE);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(3)));

        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The listener runs after the two defaults, so it can override them, and before any bridge
        // or client is attached.
        if (mListener != null) {
            mListener.initWebSetting(this, mWebView.getSettings());
        }
        for (Map.Entry<String, AllInWebViewListener> entry : mBridges.entrySet()) {
            mWebView.addJavascriptInterface(new JSReceiver(entry.getValue()), entry.getKey());
        }
        mWebView.setWebViewClient(new WebViewClient() {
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
                if (mListener != null) {
                    mListener.didStartLoad(AllInWebViewClient.this);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    mListener.didFinishLoad(AllInWebViewClient.this);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is stored even when the bar is hidden. Visibility changes only when the
                // config allows the bar, so a hidden bar never reappears. The bar hides at 100 and
                // shows again when a new load reports less.
                mProgressBar.setProgress(newProgress);
                if (!mConfig.isHideProgressBar()) {
                    mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Set even when isHideTitle, since that flag only hides the view.
                mTitleTv.setText(title);
            }
        });
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDialog.setContentView(root);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing both fields makes the next openUrl rebuild the whole window; the
                // bridges stay in mBridges. The listener's onDestroy runs on every dismiss.
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
                mDialog = null;
                if (mListener != null) {
                    mListener.onDestroy();
                }
            }
        });
    }

    /**
     * A bridge URL allin://name?message=... is handed to that bridge and never loads; other URLs
     * load unless the listener denies them.
     */
    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        if (SCHEME.equals(uri.getScheme())) {
            AllInWebViewListener bridge = mBridges.get(uri.getHost());
            if (bridge != null) {
                bridge.didReceiveJSMessage(uri.getQueryParameter("message"));
            }
            return true;
        }
        // Returning true cancels navigation, so the listener's answer passes straight through;
        // without a listener every ordinary URL loads.
        return mListener != null && mListener.shouldDenyRequest(this, url);
    }

    private void showShareDialog() {
        // A new share dialog is made on each tap, from the same share value that decided whether
        // the button exists.
        new WebViewShareDialog(mActivity, mConfig.getShareValue(), new WebViewShareItemClickListener() {
            @Override
            public void onClick(AllInWebViewShareOption option) {
                if (mListener != null) {
                    mListener.didClickWebViewShareOption(AllInWebViewClient.this, option);
                }
            }
        }).show();
    }

    /** The JavaScript object a page posts its messages to; answers come on the main thread. */
    private class JSReceiver {
        private final AllInWebViewListener listener;

        JSReceiver(AllInWebViewListener listener) {
            this.listener = listener;
        }

        /**
         * The annotation is what makes this method visible to page script on current platform
         * versions.
         */
        @JavascriptInterface
        public void postMessage(final String message) {
            // Interface methods run on a WebView thread rather than the main one, so the listener
            // is posted to the UI thread, where it may touch views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.didReceiveJSMessage(message);
                }
            });
        }
    }
}
