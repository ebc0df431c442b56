/*
 * The frame's life runs in this order. The constructor reads the params, getView builds the web
 * view once, and attachActivity sets the cookie and then loads the URL. Two WebViewClient hooks
 * watch navigation for the redirect URL taken from Constant. Both hooks lead to handleUrl, and
 * mHasResult lets only the first arrival finish the frame. The back key, and the close button that
 * reuses it, first step back through web history, and cancel only when there is nothing left to go
 * back to.
 */
package com.kwai.common.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.common.Constant;

/**
 * The web login / authorization page shown as a frame. It loads the OAuth page (extra_url, which
 * H5LoginRequest.toBundle also writes), with the passport cookie when one is given, and
 * watches for the redirect to "&lt;package&gt;://login/result?code=..". That URL is the result:
 * it goes back as RESULT_OK with extra "result" to the frame below (request code 1000) and to the
 * router caller of VIEW_H5_LOGIN. Closing the page, or a redirect without a code (the page's
 * cancel), gives RESULT_CANCELED with no data.
 */
public class KwaiH5LoginView extends FrameView {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_COOKIE = "extra_cookie";
    public static final String EXTRA_IS_AUTHORIZATION_H5_PAGE = "extra_is_authorization_h5_page";
    public static final String EXTRA_RESULT = "result";

    private final Bundle mParams;
    private FrameLayout mView;
    private WebView mWebView;
    private String mUrl;
    private boolean mHasResult;

    public KwaiH5LoginView(Activity activity, Bundle params) {
        super(activity, params);
        // A null params argument becomes an empty Bundle, so processParams and attachActivity can
        // read from it without null checks.
        mParams = params == null ? new Bundle() : params;
        processParams(mParams);
    }

    @Override
    public void processParams(Bundle bundle) {
        mUrl = bundle.getString(EXTRA_URL);
        // The request code is set only when the key is present; otherwise the value FrameView
        // holds is kept.
        if (bundle.containsKey(EXTRA_REQUEST_CODE)) {
            setRequest(bundle.getInt(EXTRA_REQUEST_CODE));
        }
    }

    @Override
    public View getView() {
        // Built only once. getWebView and attachActivity call getView first so that mWebView
        // exists before they use it.
        if (mView == null) {
            mView = buildView(getActivity());
        }
        return mView;
    }

    private FrameLayout buildView(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.WHITE);
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Some navigations reach onPageStarted without passing through
                // shouldOverrideUrlLoading, so the result URL is caught here as well. Loading is
                // stopped before the URL is handled.
                if (isResultUrl(url)) {
                    view.stopLoading();
                    handleUrl(url);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        // The multiplication sign serves as the close glyph.
        close.setText("\u00d7");
        close.setTextSize(24);
        close.setTextColor(Color.DKGRAY);
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves exactly like the back key, so a page with history steps back instead of
                // closing.
                onBackPressed();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.TOP | Gravity.END;
        root.addView(close, closeParams);
        return root;
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        getView();
        String cookie = mParams.getString(EXTRA_COOKIE);
        // Cookies are scoped to a URL, so nothing is set without mUrl. The string is split on ";"
        // and each trimmed pair is set separately: "a=1; b=2" sets "a=1" and then "b=2". Empty
        // pieces, such as the one after a trailing ";", are skipped.
        if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(mUrl)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String item : cookie.split(";")) {
                if (!TextUtils.isEmpty(item.trim())) {
                    cookieManager.setCookie(mUrl, item.trim());
                }
            }
            // flush writes the cookies to storage before the page load that follows.
            cookieManager.flush();
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    public WebView getWebView() {
        getView();
        return mWebView;
    }

    private boolean isResultUrl(String url) {
        if (TextUtils.isEmpty(url) || getActivity() == null) {
            return false;
        }
        // A prefix match, so a redirect URL carrying any query, such as ?code=..., still counts as
        // the result. Without an attached activity, no URL counts.
        return url.startsWith(Constant.getLoginRedirectUrl(getActivity()));
    }

    /**
     * Handles a URL the page navigates to: the redirect to the login result ends this page with
     * that URL as the result; any other URL is left to the web view.
     */
    public boolean handleUrl(String url) {
        if (!isResultUrl(url)) {
            return false;
        }
        // The same result can arrive from both hooks. A repeat is still claimed with true, but the
        // frame is not finished again.
        if (mHasResult) {
            return true;
        }
        mHasResult = true;
        Uri uri = Uri.parse(url);
        // A redirect without a code is the page's cancel. The frame gets RESULT_CANCELED with no
        // data, and the router caller is not called at all.
        if (TextUtils.isEmpty(uri.getQueryParameter("code"))) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, url);
            setResult(RESULT_OK, data);
        }
        finish();
        // Only a redirect with a code reaches the router callback, which runs after finish.
        if (!TextUtils.isEmpty(uri.getQueryParameter("code"))) {
            KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_H5_LOGIN).callback(url);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first; the result is set to canceled only when no history is
        // left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Loading stops once the frame is finished, so the page does not keep running after it is
        // closed.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }
}
