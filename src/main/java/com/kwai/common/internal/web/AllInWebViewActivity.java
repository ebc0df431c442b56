/*
 * Hosts one page in an AllInDefaultWebView under a white title bar built in code, and relays the
 * activity's lifecycle to the shared JS bridges. onCreate reads the intent extras, builds the
 * layout and sets the login cookies plus any extra cookies for the URL. It loads the page only
 * after that, so the first request carries all of them. Activity results, finish and destroy go to
 * every registered bridge through mBridgeManager. Destroy also tells the host's JS bridge proxy,
 * taken from CommonConfigManager, that this URL's page is gone.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.utils.KwaiUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens an SDK page (feedback, customer service, pages a bridge asks for) from the "webview_url"
 * extra, with an optional title bar ("extra_need_show_title", "extra_title") and the cookies of a
 * "game_cookie" map. Closes at once without a URL.
 */
public class AllInWebViewActivity extends Activity {
    public static final String EXTRA_WEBVIEW_URL = "webview_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
    public static final String EXTRA_GAME_COOKIE = "game_cookie";

    private AllInDefaultWebView mWebView;
    private TextView mTitleTv;
    private String mUrl;
    /**
     * Each activity owns its own manager, but events reach the bridges in the shared static
     * registry, so nothing is registered here.
     */
    private final WebViewJsBridgeProxyManager mBridgeManager = new WebViewJsBridgeProxyManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        // Returning right after finish leaves mWebView null, which is why onBackPressed,
        // onActivityResult and onDestroy all check it.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Defaults to true, so the bar shows unless the caller passes false.
        boolean showTitle = intent.getBooleanExtra(EXTRA_NEED_SHOW_TITLE, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setBackgroundColor(Color.WHITE);
        TextView backTv = new TextView(this);
        backTv.setText("<");
        backTv.setTextColor(Color.BLACK);
        backTv.setGravity(Gravity.CENTER);
        backTv.setPadding(KwaiUtil.dp2px(16), 0, KwaiUtil.dp2px(16), 0);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(backTv, backLp);
        mTitleTv = new TextView(this);
        mTitleTv.setTextColor(Color.BLACK);
        mTitleTv.setText(title);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(mTitleTv, titleLp);
        // GONE rather than INVISIBLE, so the web view takes over the 49dp the bar would use.
        titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(49)));

        mWebView = new AllInDefaultWebView(this);
        // An explicit title wins over the page title. For example, extra_title "Help" stays "Help"
        // whatever the page reports, while an empty or absent extra lets each page title show.
        final boolean hasTitle = !TextUtils.isEmpty(title);
        mWebView.setTitleBarHandler(new AllInDefaultWebView.TitleBarHandler() {
            @Override
            public void handleSetTitleText(String pageTitle) {
                if (!hasTitle) {
                    mTitleTv.setText(pageTitle);
                }
            }
        });
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // Login cookies are set first, without flush. game_cookie entries are set afterwards for
        // the same URL, so a same-named map entry replaces a login value.
        WebViewJsBridgeProxyManager.syncCookie(mUrl, false);
        Serializable cookies = intent.getSerializableExtra(EXTRA_GAME_COOKIE);
        // instanceof is false for a missing or non-map extra, which then adds nothing. Each entry
        // is joined as key + "=" + value, so a null value becomes the text "null".
        if (cookies instanceof Map) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Object entry : ((Map<?, ?>) cookies).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                cookieManager.setCookie(mUrl, e.getKey() + "=" + e.getValue());
            }
        }
        // Loaded last, so the first request carries every cookie set above.
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // Back is handed entirely to the web view; super is used only when onCreate ended
            // early and built no view.
            mWebView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mWebView != null) {
            // Every bridge sees every result, so each must filter by its own requestCode.
            mBridgeManager.onActivityResult(mWebView.getWebView(), this, requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, including the early one in onCreate and the back arrow, so bridges
        // get onFinish even when no page was shown.
        super.finish();
        mBridgeManager.onFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an activity that built a view sends destroy events, so one closed for lack of a URL
        // sends none.
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView = null;
            if (CommonConfigManager.getJSBridgeProxy() != null) {
                CommonConfigManager.getJSBridgeProxy().onDestory(mUrl);
            }
            mBridgeManager.onDestory(mUrl);
        }
    }
}
