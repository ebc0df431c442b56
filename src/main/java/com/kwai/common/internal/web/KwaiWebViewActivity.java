/*
 * Hosts one web page in a WebView, set up entirely from launch intent extras. processIntent reads
 * the URL, titles, request code, load method and referer; onCreate or onNewIntent then locks
 * orientation and calls initView, which builds or binds the views and starts loading. The request
 * code decides how navigations are intercepted: a login redirect goes back to the caller as the
 * activity result, pay pages get a Referer header, and user-center redirects start switch-account
 * or bind flows through KwaiRouter. Activity results, permission callbacks and teardown are passed
 * on to FilePicker, the configured JS bridge proxy and webViewJsBridgeProxyManager. A logout event
 * closes the page.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.LogoutEvent;
import com.google.gson.Gson;
import com.kwai.allin.ad.view.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.FilePicker;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;

import java.util.HashMap;
import java.util.Map;

public class KwaiWebViewActivity extends Activity {
    private static final String TAG = "KwaiWebViewActivity";
    public static final String EXTRA_GAME_WEBVIEW_ID = "game_webview_id";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_RIGHT_TITLE = "right_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
    public static final String EXTRA_LOAD_URL_METHOD = "extra_load_url_method";
    public static final String EXTRA_POST_PARAM = "extra_post_param";
    public static final String EXTRA_REFERER = "extra_referer";
    public static final String KEY_ORIENTATION = "kwai_orientation";
    public static final String KEY_IS_REQUESTED_ORIENTATION = "isRequestedOrientation";
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";
    public static final String IS_TOURIST_ALLOW = "IS_TOURIST_ALLOW";
    /**
     * Request codes serve twice: as EXTRA_REQUEST_CODE values that choose how initView intercepts
     * navigation, and as the codes checked in onActivityResult.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;
    public static final int REQUEST_CODE_USER_CENTER = 1003;
    public static final int REQUEST_CODE_WX_PAY = 1001;
    public static final int REQUEST_CODE_ALI_PAY = 1002;
    public static final int REQUEST_CODE_BIND = 2001;
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 3001;
    public static final int REQUEST_CODE_REQUEST_NEW_AUTHORITY = 3002;

    /**
     * Sent as the Referer header on GET loads when it is non-empty; processIntent resets it to ""
     * when the extra is absent.
     */
    private String mReferer = "";

    /**
     * Values for EXTRA_LOAD_URL_METHOD; any value other than METHOD_POST_URL loads with GET.
     */
    public static final int METHOD_LOAD_URL = 0;
    public static final int METHOD_POST_URL = 1;

    protected WebViewJsBridgeProxyManager webViewJsBridgeProxyManager;

    private ImageView backIv;
    private AllInDefaultWebView mAllInDefaultWebView;

    private EventHandler mEventHandler;


    private RelativeLayout titleBar;
    private TextView titleTv;
    private TextView rightTv;
    private ImageView redDotIv;
    private String title, rightTitle;
    private String url = "";
    private int requestCode;
    private int gameWebViewId;
    private boolean needShowTitle;
    //0，GET加载URL； 1，POST加载URL
    private int method = METHOD_LOAD_URL;
    private String postExtraParam = "";
    private boolean mIsAllowSSL;
    private ProgressBar progressBar;
    /**
     * True when the packaged layout resource is not found (id 0); the whole screen is then built
     * in code under mRootLinearLayout.
     */
    private boolean mIsDynamicBuildLayout;
    private LinearLayout mRootLinearLayout;
    /**
     * Extra headers for GET loads. It is null unless the request code is REQUEST_CODE_WX_PAY,
     * where it carries a Referer, and it is then reused for every later load on that page.
     */
    private Map<String, String> head = null;

    //竖屏 1，横屏 0
    private int mOrientation = 1;

    /**
     * All three callbacks are empty; the handler is registered with WxManager just before the
     * switch-account login request and unregistered in onDestroy.
     */
    private static IWXHandler mWxHandler = new IWXHandler() {
        @Override
        public void onActivityCreate(Activity activity) {

        }

        @Override
        public void onReq(Activity activity, Object o) {

        }

        @Override
        public void onResp(Activity activity, Object o) {

        }
    };

    /**
     * Lets page scripts control the right title button and its red dot through
     * AllInDefaultWebView; both methods dereference rightTv and redDotIv without checks, so
     * initView must assign them on either layout path.
     */
    private WebViewJsBridgeProxyManager.TitleBarListener titleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {
        @Override
        public void setRightBtnText(String text, View.OnClickListener listener) {
            // Clearing the text also drops the click listener and hides the red dot, while showing
            // text leaves the dot's visibility unchanged.
            if (TextUtils.isEmpty(text)) {
                rightTv.setVisibility(View.GONE);
                rightTv.setOnClickListener(null);
                redDotIv.setVisibility(View.GONE);
            } else {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(text);
                rightTv.setOnClickListener(listener);
            }
        }

        @Override
        public void setRightRedDotVisible(boolean isVisible) {
            if (isVisible) {
                redDotIv.setVisibility(View.VISIBLE);
            } else {
                redDotIv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Read from KEY_IS_REQUESTED_ORIENTATION; when false, onCreate requests no orientation and
     * leaves it to the manifest and system.
     */
    private boolean isSetRequestedOrientation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name; 0 means no such layout is packaged.
        int layoutActWeb = ResourceManager.findLayoutByName(this, "activity_kwai_web");
        // Any exception while reading the intent, such as a non-numeric kwai_orientation value, is
        // swallowed: fields assigned before the failure keep their values and no orientation is
        // requested.
        try {
            processIntent(getIntent());
            if (isSetRequestedOrientation) {
                // Example: a URL ending in ?kwai_orientation=0 gives landscape; a missing value or
                // 1 gives portrait.
                setRequestedOrientation(mOrientation == 0 ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {
        }

        mIsDynamicBuildLayout = layoutActWeb == 0;

        if (mIsDynamicBuildLayout) {
            mRootLinearLayout = new LinearLayout(this);
            mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mRootLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(mRootLinearLayout);
        } else {
            setContentView(ResourceManager.findLayoutByName(this, "activity_kwai_web"));
        }

        // Created before the empty-URL check because closeAct calls finish, and finish forwards to
        // this manager.
        webViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();

// url 为空则关闭页面
        if (TextUtils.isEmpty(url)) {
           // No WebView exists yet, so closeAct cannot go back and finishes with RESULT_CANCELED.
           closeAct(false);
        } else {
            initView();
            // Registered only when a page loads, so a logout event then finishes this activity;
            // onDestroy unregisters it.
            mEventHandler = new EventHandler();
            mEventHandler.register();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent with no extras leaves every field as it was, so initView then reloads the
        // previous URL.
        processIntent(intent);
        if (TextUtils.isEmpty(url)) {
            closeAct(false);
        } else {
            // initView runs again for the new intent. On the built-in path the root layout is
            // cleared and a new title bar, progress bar and WebView are built.
            initView();
        }
    }

    /**
     * Goes back one history entry in the WebView when it can, instead of closing. Only when there
     * is no history does it finish, setting RESULT_CANCELED first unless isGoBack is true; every
     * call shown passes false.
     */
    private void closeAct(boolean isGoBack) {
        if (mAllInDefaultWebView != null && mAllInDefaultWebView.getWebView() != null
                && mAllInDefaultWebView.getWebView().canGoBack()) {
            mAllInDefaultWebView.getWebView().goBack();
        } else {
            if (!isGoBack) {
                setResult(RESULT_CANCELED, null);
            }
            finish();
        }
    }

    /**
     * Binds the packaged views or builds the title bar, progress bar and WebView in code, applies
     * title settings, clears cookies, installs the navigation interceptor and title handler, then
     * starts loading url. Runs on each onCreate and onNewIntent that carries a URL.
     */
    private void initView() {
        if (!mIsDynamicBuildLayout) {
            // Each view is looked up by name and cast directly, so the packaged layout must hold
            // these names with these view types.
            mAllInDefaultWebView = (AllInDefaultWebView) ResourceManager.findViewByName(this, "activity_kwai_wb");
            backIv = (ImageView) ResourceManager.findViewByName(this, "back_iv");
            titleTv = (TextView) ResourceManager.findViewByName(this, "title_tv");
            titleBar = (RelativeLayout) ResourceManager.findViewByName(this, "title_bar");
            progressBar = (ProgressBar) ResourceManager.findViewByName(this, "progressBar");
            rightTv = (TextView) ResourceManager.findViewByName(this, "right_tv");

            // A click on the right button is reported to the web router's callback under
            // "right_click"; with no right title, the button keeps its layout's default state.
            if (!TextUtils.isEmpty(rightTitle)) {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(rightTitle);
                rightTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //右上角点击事项回调
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB).callbackUnRemove("right_click");
                    }
                });
            }


            redDotIv = (ImageView) ResourceManager.findViewByName(this, "red_dot_iv");

            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Clearing first means a rebuilt page replaces the old views instead of stacking a
            // second title bar and WebView.
            mRootLinearLayout.removeAllViews();
            titleBar = new RelativeLayout(this);
            LinearLayout.LayoutParams titleBarLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(49));
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setLayoutParams(titleBarLp);

            // This back-button listener is replaced by the one set after both branches; both call
            // closeAct(false).
            backIv = new ImageButton(this);
            RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backIv.setLayoutParams(buttonLp);
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAct(false);
                }
            });
            titleBar.addView(backIv);

            titleTv = new TextView(this);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(KwaiUtil.dp2px(8));
            RelativeLayout.LayoutParams titleTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTv.setLayoutParams(titleTvLp);
            titleBar.addView(titleTv);

            mRootLinearLayout.addView(titleBar);

            // A horizontal bar 3 dp tall, as wide as the screen when it is built.
            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setProgress(0);
            LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(SystemUtil.getScreenWidth(this), KwaiUtil.dp2px(3));
            progressBar.setLayoutParams(progressBarLp);
            mRootLinearLayout.addView(progressBar);

            mAllInDefaultWebView = new AllInDefaultWebView(this);
            LinearLayout.LayoutParams allInDefaultWebViewLp = new LinearLayout.LayoutParams(SystemUtil.getScreenWidth(this), ViewGroup.LayoutParams.MATCH_PARENT);
            mAllInDefaultWebView.setLayoutParams(allInDefaultWebViewLp);
            mRootLinearLayout.addView(mAllInDefaultWebView);

            // Keeps rightTv and redDotIv non-null for titleBarListener; neither is added to
            // mRootLinearLayout.
            rightTv = new TextView(this);
            redDotIv = new ImageView(this);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        // The bar is hidden only when EXTRA_NEED_SHOW_TITLE was passed as false.
        if (needShowTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAct(false);
            }
        });

        // Clears every cookie in the app's WebView cookie store before each load.
        // CookieSyncManager.createInstance comes first because older Android versions require it
        // before CookieManager is used.
        removeAllCookie();

        // Example: requestCode 1001 makes head hold one Referer header, used for the first load
        // here and for every intercepted navigation on this page.
        if (requestCode == REQUEST_CODE_WX_PAY) {
            head = new HashMap<>(1);
            head.put("Referer", "https://mpay.example");
        }

        mAllInDefaultWebView.setTitleBarListener(titleBarListener);
        mAllInDefaultWebView.setOverrideUrlCallback(new AllInDefaultWebView.OverrideUrlCallback() {
            // Returning true means the URL was handled here; false leaves it to
            // AllInDefaultWebView.
            @Override
            public boolean loadUrl(final String url) {
                // A login redirect is not loaded: the full redirect URL goes back to the caller in
                // the "result" extra with RESULT_OK.
                if (requestCode == REQUEST_CODE_LOGIN && url.startsWith(KwaiGameConstant.getLoginRedirectUrl(KwaiWebViewActivity.this))) {
                    // Posted with runOnUiThread so setResult and finish run on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("result", url);
                            setResult(RESULT_OK, intent);
                            // The page finishes directly, keeping RESULT_OK even when the WebView
                            // still has history.
                            finish();
                        }
                    });
                    return true;
                } else if (requestCode == REQUEST_CODE_WX_PAY) {
                    // The configured client proxy gets the first chance to take the URL; otherwise
                    // it is loaded here with the Referer header rather than as a plain navigation.
                    IWebViewClientProxy webViewClientProxy = CommonConfigManager.getWebViewClientProxy();
                    if (webViewClientProxy != null &&
                            webViewClientProxy.shouldOverrideUrlLoading(mAllInDefaultWebView.getWebView(), url)) {
                        return true;
                    }
                    mAllInDefaultWebView.loadUrl(url, head);
                    return true;
                } else if (requestCode == REQUEST_CODE_USER_CENTER) {
                    // Switch account opens the login view with EXTRA_CODE 3001, and its JSON
                    // response is parsed as GameLoginResponse.
                    if (url.startsWith(KwaiGameConstant.getSwitchAccountRedirectUrl())) {
                        WxManager.getManager().register(mWxHandler);
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGIN).
                                with(EXTRA_CODE, REQUEST_CODE_SWITCH_ACCOUNT).request(new KwaiRouter.RouterResponse() {
                            @Override
                            public void handleResponse(final String jsonStr) {
                                try {
                                    GameLoginResponse response = new Gson().fromJson(jsonStr, GameLoginResponse.class);
                                    if (response != null) {
                                        GameToken token = response.getGameToken();
                                        if (token != null) {
                                            // Builds the game redirect from the app id, the new
                                            // token's game id and token, and the user-center URL.
                                            // The JS bridge proxy syncs cookies for it first, so
                                            // the page reopens signed in as the new account.
                                            String p = KwaiGameConstant.getGameRedirectUrl(CommonConfig.getInstance().getAppId(), token.getGameId(),
                                                    token.getGameToken(), KwaiGameConstant.getUserCenterUrl(CommonConfig.getInstance().getHasChange()));
                                            //切换账号成功后，同步他的cookie
                                            if (CommonConfigManager.getJSBridgeProxy() != null) {
                                                CommonConfigManager.getJSBridgeProxy().syncCookie(p);
                                            }
                                            mAllInDefaultWebView.loadUrl(p);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A malformed response is only logged, and the current page
                                    // stays as it is.
                                    Log.e(TAG, Log.getStackTraceString(e));
                                }
                            }
                        });
                        return true;
                    } else if (url.startsWith(KwaiGameConstant.getBindRedirectUrl())) {
                        // A bind redirect opens the bind view with channel "ks"; onActivityResult
                        // reloads url when it returns RESULT_OK with REQUEST_CODE_BIND.
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND).with("channel", "ks").request();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        mAllInDefaultWebView.setTitleBarHandler(new AllInDefaultWebView.TitleBarHandler() {

            @Override
            public void handleSetTitleText(String title) {
                // The page's own title is ignored while an intent title is set and the bar is
                // shown; otherwise an empty page title hides the title text.
                if (!TextUtils.isEmpty(KwaiWebViewActivity.this.title) && needShowTitle) {
                    // do nothing
                } else {
                    if (titleTv != null) {
                        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                        titleTv.setText(title);
                    }
                }
            }
        });

        // A POST page (gateway pay) is posted with its parameters; a referer goes with a GET.
        if (method == METHOD_POST_URL) {
            // Parameters are sent as bytes in the platform default charset; a missing
            // EXTRA_POST_PARAM posts an empty body.
            mAllInDefaultWebView.postUrl(url, postExtraParam == null ? new byte[0] : postExtraParam.getBytes());
        } else if (!TextUtils.isEmpty(mReferer)) {
            // Reusing head means a pay page's Referer is overwritten by the intent referer, and
            // that change stays for later intercepted loads.
            Map<String, String> headers = head == null ? new HashMap<String, String>(1) : head;
            headers.put("Referer", mReferer);
            mAllInDefaultWebView.loadUrl(url, headers);
        } else {
            mAllInDefaultWebView.loadUrl(url);
        }

    }

    /**
     * Copies launch extras into fields, and returns early without touching any field when the
     * intent has no extras. Absent strings become null, so a missing URL makes the callers close
     * the page.
     */
    private void processIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        gameWebViewId = extras.getInt(EXTRA_GAME_WEBVIEW_ID, 0);
        url = extras.getString(EXTRA_URL);
        title = extras.getString(EXTRA_TITLE);
        rightTitle = extras.getString(EXTRA_RIGHT_TITLE);
        requestCode = extras.getInt(EXTRA_REQUEST_CODE, 0);
        needShowTitle = extras.getBoolean(EXTRA_NEED_SHOW_TITLE, true);
        method = extras.getInt(EXTRA_LOAD_URL_METHOD, METHOD_LOAD_URL);
        postExtraParam = extras.getString(EXTRA_POST_PARAM);
        mReferer = extras.getString(EXTRA_REFERER, "");
        isSetRequestedOrientation = extras.getBoolean(KEY_IS_REQUESTED_ORIENTATION, true);

        // Only 0 and 1 change mOrientation. Another number such as 2 keeps the previous value, and
        // a non-numeric one throws NumberFormatException.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String orientation = uri.getQueryParameter(KEY_ORIENTATION);
            if (TextUtils.isEmpty(orientation) || Integer.parseInt(orientation) == 1) {
                mOrientation = 1;
            } else if (Integer.parseInt(orientation) == 0) {
                mOrientation = 0;
            }
        }
    }

    private void removeAllCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
    }

    /**
     * Each path that closes this activity through finish notifies webViewJsBridgeProxyManager
     * after the system finish, including closeAct, logout and the login result.
     */
    @Override
    public void finish() {
        super.finish();
        webViewJsBridgeProxyManager.onFinish();
    }

    /**
     * Returns the intent title, not the text now shown, which the page may have changed.
     */
    public String getCurrentTitleText() {
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result goes in turn to FilePicker, the bind reload, the JS bridge proxy and then
        // webViewJsBridgeProxyManager.
        FilePicker.ins().onActivityResult(requestCode, resultCode, data);

        // A successful bind reloads the original intent URL.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_BIND) {
                mAllInDefaultWebView.loadUrl(url);
            }
        }

        if (CommonConfigManager.getJSBridgeProxy() != null) {
            CommonConfigManager.getJSBridgeProxy().onActivityResult(mAllInDefaultWebView.getWebView(),
                    this, requestCode, resultCode, data);
        }

        webViewJsBridgeProxyManager.onActivityResult(mAllInDefaultWebView.getWebView(),
                this, requestCode, resultCode, data);
    }

    /**
     * Permission results go to FilePicker and then to the configured JS bridge proxy;
     * webViewJsBridgeProxyManager is not called here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FilePicker.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (CommonConfigManager.getJSBridgeProxy() != null) {
            CommonConfigManager.getJSBridgeProxy().onRequestPermissionsResult(mAllInDefaultWebView.getWebView(),
                    this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Does not call super, so Back never closes the activity directly. It is handed to
     * AllInDefaultWebView, and nothing happens if the WebView was never created.
     */
    @Override
    public void onBackPressed() {
        if (mAllInDefaultWebView != null) {
            mAllInDefaultWebView.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters even when the switch-account flow never registered the handler.
        WxManager.getManager().unRegister(mWxHandler);
        if (mAllInDefaultWebView != null) {
            // An IllegalArgumentException while tearing down the WebView is logged so the rest of
            // cleanup still runs.
            try {
                mAllInDefaultWebView.onDestroy();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // The proxies receive the page URL only when a WebView existed, that is, when a page
            // was loaded.
            mAllInDefaultWebView = null;
            if (CommonConfigManager.getJSBridgeProxy() != null) {
                CommonConfigManager.getJSBridgeProxy().onDestory(url);
            }
            webViewJsBridgeProxyManager.onDestory(url);
        }
        if (mEventHandler != null) {
            mEventHandler.unRegister();
        }
    }

    /**
     * Receives logout events while registered and finishes the activity, which also notifies
     * webViewJsBridgeProxyManager through finish.
     */
    private class EventHandler extends KwaiEventHandler implements LogoutEvent {

        @Override
        public void logout() {
            KwaiWebViewActivity.this.finish();
        }
    }
}
