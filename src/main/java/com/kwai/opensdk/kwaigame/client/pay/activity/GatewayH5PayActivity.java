package com.kwai.opensdk.kwaigame.client.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the provider's H5 pay page (a URL, or an HTML form to submit) in a WebView. Closing it
 * (back) returns to GatewayPayActivity, which asks the gateway how the trade ended.
 */
public class GatewayH5PayActivity extends Activity {

    private static final String TAG = "GatewayH5PayActivity";

    public static final String EXTRA_PAY_PAGE = "extra_pay_page";
    public static final String EXTRA_REFERER = "extra_referer";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page hands the payment to the provider's app by its own scheme, which only
                // that app opens.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no app opens " + url);
                }
                return true;
            }
        });
        setContentView(mWebView);
        String page = getIntent().getStringExtra(EXTRA_PAY_PAGE);
        String referer = getIntent().getStringExtra(EXTRA_REFERER);
        if (TextUtils.isEmpty(page)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (page.startsWith("http://") || page.startsWith("https://")) {
            Map<String, String> headers = new HashMap<>();
            if (!TextUtils.isEmpty(referer)) {
                headers.put("Referer", referer);
            }
            mWebView.loadUrl(page, headers);
        } else {
            mWebView.loadDataWithBaseURL(referer, page, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
