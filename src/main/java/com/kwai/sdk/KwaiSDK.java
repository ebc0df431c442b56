/*
 * Adapts one channel API object (sApi) to the host's ISdk and IAddicted interfaces, forwarding
 * host calls to it and reporting outcomes back to AllInServer. initSDK must run first: it reads
 * the properties, initializes KwaiAPIFactory with a GlobalConfigListener that supplies config,
 * HTTP, logging and reporting, creates sApi, builds the login, bind, pay, anti-addiction,
 * certification and cash listeners, and registers them. The static entry points (login, pay, bind,
 * cash, switchLogin and the rest) find the top activity through ActivityLifeCycleManager and
 * forward to sApi. Results come back through the registered listeners and are mapped to
 * AllInServer callbacks. Shared static state, chiefly sApi, isClose and the pending cloud refresh
 * listener sListener, links these paths, and several entry points dereference sApi without a null
 * check, so they need it created beforehand.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import shared.app.core.runtime.init.ApplicationInitializer;
import shared.startup.core.runtime.task.StartupTask;

import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.action.ActionTask;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.cloudgame.CloudRunMode;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.plugins.interfaces.IAddicted;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.kwai.common.internal.web.bridge.QRCodeLoginBridge;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.ILog;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.certification.AnonymousBindAccountListener;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackListener;
import com.kwai.opensdk.kwaigame.client.pay.AllInPay;
import com.kwai.opensdk.kwaigame.client.pay.cash.CashGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.cash.OnWxAppIdRequest;
import com.kwai.common.internal.report.Statics;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;
import com.kwai.opensdk.login.IKwaiOauthErrorListener;
import com.kwai.opensdk.login.IKwaiOauthRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@NeedCheck
public class KwaiSDK implements ISdk, IAddicted {

    /**
     * Returned by getChannel and passed as the channel name to AllInServer.checkUserInfo on login
     * and account switch.
     */
    public static final String CHANNEL = "ks";
    private static final String TAG = "KwaiSDK";
    /**
     * Single shared API instance. It is created lazily by getVersion, login or initSDK through
     * KwaiAPIFactory.createKwaiAPI, and bind, isSupportAPI, logoff, queryAntiAddiction and several
     * others call it without a null check, so they require it to exist.
     */
    private static IKwaiAPI sApi;
    /**
     * Set to true only by closeFloat and never reset in this class; once set, the resume and pause
     * hooks and the login success handler stop showing or hiding the float view.
     */
    private static boolean isClose;
    /**
     * Refresh listener handed over when the cloud auth code is rejected. It is consumed and
     * cleared either by the background retry in login and loginV2 when the refresh fails, or by
     * the auth code change listener in initSDK; a second error before that overwrites it.
     */
    private static IKwaiOauthRefreshListener sListener;
    private static IBindListener sBindListener;
    private static ILoginListener sLoginListener;
    private static CertificationCallback sCertificationCallback;
    /**
     * Captured from GlobalData in initSDK; it supplies the app id, the boolean flags and the float
     * view location.
     */
    private static Properties sParams;
    private static ICashListener sCashListener;
    /**
     * Created in initSDK; pay stores the current PayModel on it before starting a payment, so it
     * holds one model at a time and a later pay call replaces it.
     */
    private static KwaiPay.PayListener sPayListener;
    private static GameAntiAddictListener sGameAntiAddictListener;
    /**
     * Handler with empty callbacks. It is registered with WxManager before login, switch and cash,
     * and unregistered by the login and cash listeners when those flows finish.
     */
    private static IWXHandler mWxHandler = new IWXHandler() {
        @Override
        public void onActivityCreate(Activity activity) {

        }

        @Override
        public void onResp(Activity activity, Object o) {

        }

        @Override
        public void onReq(Activity activity, Object o) {

        }
    };
    /**
     * Constant true, so initSDK asks sApi to take over anti-addiction requests and the addiction
     * processor always forwards parsed info to sApi.
     */
    private static final boolean sTakeOverAntiAddictServer = true;
    /**
     * Set by registerAntiAddictDelegate; the GameAntiAddictListener built in initSDK forwards to
     * it and falls back to no action, or to isGaming false, while it is null.
     */
    private AllInAntiAddictDelegate mAllinAddictedStatusListener;
    /**
     * Keeps a reference to the listener that initSDK registers with CloudRunMode.
     */
    private CloudRunMode.CloudAuthCodeChangeListener mCloudAuthCodeChangeListener;
    /**
     * The one bridge manager that every call on mJSBridgeProxy delegates to.
     */
    private WebViewJsBridgeProxyManager manager = new WebViewJsBridgeProxyManager();
    /**
     * Handed to the API through GlobalConfigListener.getJsBridgeProxy; it routes web view JS calls
     * and web activity events into manager.
     */
    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {
        // Latest title bar listener passed in by jsParser or onPageLoaded; it is null until one of
        // them runs.
        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;
        // Stable wrapper given to manager in onPageLoaded; it forwards to whatever
        // mOpensdkListener currently is, so the real target can change per page without
        // re-registering with manager.
        private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {
            @Override
            public void setRightBtnText(String s, View.OnClickListener onClickListener) {
                // Calls that arrive before any page has supplied a listener are dropped.
                if (null != mOpensdkListener) {
                    mOpensdkListener.setRightBtnText(s, onClickListener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean visible) {
                if (null != mOpensdkListener) {
                    mOpensdkListener.setRightRedDotVisible(visible);
                }
            }
        };

        @Override
        public void syncCookie(String url) {
            WebViewJsBridgeProxyManager.syncCookie(url, true);
        }

        @Override
        public boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener, Activity context, String methodName, String params) {
            // Updates the target of the wrapper that manager already holds, so title bar calls
            // triggered by this JS method reach the caller's title bar.
            mOpensdkListener = titleBarListener;
            return manager.iFrameJSParser(webView, methodName, params);

        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
            manager.onActivityResult(webView, activity, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            manager.onRequestPermissionsResult(webView, activity, requestCode, permissions, grantResults);
        }

        @Override
        public void onDestory(String activityName) {
            manager.onDestory(activityName);
        }

        @Override
        public void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener) {
            mOpensdkListener = titleBarListener;
            // Passes the wrapper, not the caller's listener, so later title bar calls from manager
            // follow any replacement made by jsParser.
            manager.onPageLoaded(webView, mTitleBarListener);
        }

        @Override
        public void onBackPressed(WebView webView, Activity activity) {
            manager.onBackPress(webView, activity);
        }
    };
    /**
     * Exposes the static OkHttpManager.HttpProxyImpl methods through the HttpProxy interface for
     * the API, via getHttpProxy; each method forwards its arguments unchanged and returns that
     * call's string result.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {
        @Override
        public void setOnceCookie(Map<String, String> map) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(map);
        }

        @Override
        public String get(String url, Map<String, String> params, Map<String, String> headers) {
            return OkHttpManager.HttpProxyImpl.get(url, params, headers);
        }

        @Override
        public String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
            return OkHttpManager.HttpProxyImpl.postFrom(url, params, headers);
        }

        @Override
        public String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(url, params, headers);
        }

        @Override
        public String postData(String url, Map<String, String> params, String data, Map<String, String> headers) {
            return OkHttpManager.HttpProxyImpl.postData(url, params, data, headers);
        }
    };
    /**
     * Routes the API's log calls to Flog at the same level; passed to KwaiAPIFactory.init.
     */
    private ILog mLog = new ILog() {
        @Override
        public void d(String tag, String info) {
            Flog.d(tag, info);
        }

        @Override
        public void i(String tag, String info) {
            Flog.i(tag, info);
        }

        @Override
        public void e(String tag, String error) {
            Flog.e(tag, error);
        }

        @Override
        public void w(String tag, String info) {
            Flog.w(tag, info);
        }

        @Override
        public void v(String tag, String info) {
            Flog.v(tag, info);
        }
    };
    /**
     * Registered under the action name "addiction" in initSDK; it parses the action payload text
     * as a JSON object into an AddictionInfo and pushes it to sApi.
     */
    private ActionTask.ActionProcesser mAddictionProcesser = new ActionTask.ActionProcesser() {

        @Override
        public void process(Object obj) {
            // A null payload is ignored, as are onFailed and onNoConfig below.
            if (null == obj) {
                return;
            }
            try {
                // If obj.toString() is not JSON object text, parsing throws to the outer catch,
                // the raw value is logged, and nothing is forwarded.
                JSONObject json = new JSONObject(obj.toString());
                AddictionInfo info = new AddictionInfo();
                // The opt getters default missing keys to false, "" or 0; for example {"status":1}
                // gives canClose false, message "", status 1, remind status 0 and gameTimeLeft 0.
                info.setCanClose(json.optBoolean("canClose"));
                info.setMessage(json.optString("message"));
                info.setStatus(json.optInt("status"));
                info.setAnonymous(json.optBoolean("anonymous"));
                info.setRemindStatus(json.optInt("remind_status"));
                info.setGameTimeLeft(json.optInt("gameTimeLeft"));

                // remind_way is optional: when it is missing or not an object, getJSONObject
                // throws into the empty inner catch and the other fields still go through; a type
                // of 0, also the value when type is absent, leaves the remind way unset.
                try {
                    JSONObject remindWay = json.getJSONObject("remind_way");
                    int remindWayType = remindWay.optInt("type");
                    if (remindWayType != 0) {
                        info.setRemindWay(remindWayType);
                    }
                } catch (Exception e) {
                }
                if (sTakeOverAntiAddictServer) {
                    sApi.setAntiAddictResponseIfTakeOver(info);
                }
            } catch (Exception e) {
                Flog.e(TAG, e.getMessage() + "  value " + obj);
            }
        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onNoConfig() {

        }
    };

    /**
     * Binds with the temporary scope from CommonConfig; without a valid top activity it returns
     * silently and reports no failure. Outcomes arrive through sBindListener.
     */
    public static void bind() {
        Activity lastActivity = ActivityLifeCycleManager
                .getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(lastActivity)) {
            String scope = CommonConfig.getInstance().getTempScope();
            sApi.bind(lastActivity, scope);
        }
    }

    /**
     * Binds the given account type using the current top activity; does nothing without a valid
     * activity.
     */
    public static void bind(UserType.Login login) {
        // Requires sApi; the login type may map to null or be downgraded, as described at
        // userType2KwaiLogin.
        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(lastActivity)) {
            sApi.bind(lastActivity, userType2KwaiLogin(login));
        }
    }

    /**
     * Does nothing, and reports nothing, when sApi is null. Otherwise it registers mWxHandler,
     * clamps the coin amount, installs a one-shot app id callback and starts the withdrawal; the
     * outcome arrives through sCashListener, which unregisters the handler again.
     */
    @ForCheck(current = "call_channel_cash", expect = {"cash_success", "cash_cancel"}, function = "cash"
            , model = "提现", next = {"cash_success", "cash_cancel"})
    public static void cash(Activity context, String channelName, int coin) {

        if (null != sApi) {
            WxManager.getManager().register(mWxHandler);
            Flog.d("cash", "call_cash:"+channelName + "  " + coin);
            // Negative amounts become 0; for example -5 is sent as 0, while 30 is sent unchanged.
            coin = coin < 0 ? 0 : coin;
            // The callback registers null inside itself, so only the first app id delivered is
            // applied to WxManager.
            CashGlobalData.registerWxAppID(new OnWxAppIdRequest() {
                @Override
                public void onWxAppIdRequest(String s) {
                    WxManager.getManager().setAppId(s);
                    Flog.d("cash", "get wx app_id:" + s);
                    CashGlobalData.registerWxAppID(null);
                }
            });
            sApi.cash(context, channelName, coin);
        }
    }


    /**
     * isClose is set before hiding, so the lifecycle hooks stop re-showing the view even when no
     * valid activity is available to hide it now.
     */
    public static void closeFloat() {
        isClose = true;
        Activity lastActivity = ActivityLifeCycleManager
                .getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(lastActivity)) {
            hideFloatView(lastActivity);
        }
    }

    /**
     * Any exception from sApi, including a null pointer when sApi is unset, is caught and only
     * logged under the "float" tag.
     */
    public static void hideFloatView(final Activity activity) {
        Flog.d(TAG, "kwai call hideFloat");
        try {
            sApi.hideFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }


    /**
     * Requires sApi; it asks about the APP login type only.
     */
    public static boolean isSupportAPI() {
        return sApi.isSupportAPI(KwaiLoginType.APP);
    }

    /**
     * Picks the top activity, falling back to the main activity; if neither is valid, it reports
     * 1005 and returns. It creates sApi on demand, then logs in with the cloud auth code when
     * cloud mode is on, or with the default flow otherwise.
     */
    @ForCheck(current = "call_channel_login", expect = "login_success", function = "login_with_ui"
            , model = "登录", next = "parse_result")
    public static void login() {
        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(lastActivity)) {
            lastActivity = GlobalData.getMainActivity();
        }
        if (!NoneUtil.isValidActivity(lastActivity)) {
            Flog.v(TAG, " login cancel , lastActivity is null" + lastActivity);
            AllInServer.getInstance().onLoginFail(1005, "activity is null");
            return;
        }
        Flog.v(TAG, " show loginActivity");
        WxManager.getManager().register(mWxHandler);
        if (null == sApi) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        if (CloudRunMode.isOn()) {
            // On an auth code error the refresh listener is parked in sListener and a refresh is
            // attempted off the calling thread. If the refresh returns false, the listener is told
            // to re-login with an empty code and cleared; if it returns true, the listener waits
            // in sListener until the auth code change listener from initSDK delivers the new code.
            sApi.login(lastActivity, CloudRunMode.getAuthCode(), new IKwaiOauthErrorListener() {
                @Override
                public void onOauthCodeError(IKwaiOauthRefreshListener iKwaiOauthRefreshListener) {
                    sListener = iKwaiOauthRefreshListener;
                    // AsyncTask.execute runs the refresh on AsyncTask's serial background
                    // executor.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!CloudRunMode.refreshAuthCode(DataUtil.getAppId())) {
                                sListener.oauthCodeReLogin("");
                                sListener = null;
                            }
                        }
                    });
                }
            });
        } else {
            sApi.login(lastActivity);
        }
    }

    /**
     * Unlike login, it neither falls back to the main activity nor creates sApi, and it accepts
     * any non-finishing activity instead of calling isValidActivity. In cloud mode the requested
     * login type is computed but not used.
     */
    @ForCheck(current = "call_channel_login", expect = "login_success", function = "login_with_type"
            , model = "登录", next = "parse_result")
    public static void loginV2(UserType.Login login) {
        // userType2KwaiLogin runs before the activity check and may call sApi for the WEIXIN, QQ
        // and CHANNEL types.
        KwaiLoginType type = userType2KwaiLogin(login);
        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (null != lastActivity && !lastActivity.isFinishing()) {
            WxManager.getManager().register(mWxHandler);
            if (CloudRunMode.isOn()) {
                sApi.login(lastActivity, CloudRunMode.getAuthCode(), new IKwaiOauthErrorListener() {
                    @Override
                    public void onOauthCodeError(IKwaiOauthRefreshListener iKwaiOauthRefreshListener) {
                        sListener = iKwaiOauthRefreshListener;
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!CloudRunMode.refreshAuthCode(DataUtil.getAppId())) {
                                    sListener.oauthCodeReLogin("");
                                    sListener = null;
                                }
                            }
                        });
                    }
                });
            } else {
                sApi.login(lastActivity, type);
            }
        } else {
            AllInServer.getInstance().onLoginFail(1005, "activity is null");
        }
    }

    /**
     * Returns at once; on a background thread sApi.logoff runs first and AllInServer.onLoginOut
     * follows it, so the "logoff end" log can come before both.
     */
    @ForCheck(current = "call_channel_logoff", expect = "logoff_success", function = "logoff"
            , model = "登出", next = "logoff_success")
    public static void logoff() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "login off 调用");
                sApi.logoff();
                AllInServer.getInstance().onLoginOut();
            }
        });

        Flog.v(TAG, " logoff end");

    }

    /**
     * Maps host login types: VISITOR and STAND_ALONE keep their names, PHONE becomes H5, CHANNEL
     * becomes APP, and QRCODE stays QRCODE. WEIXIN and QQ map to themselves only when sApi
     * supports them; every other case, including an unsupported WEIXIN or QQ, gives null.
     */
    private static KwaiLoginType userType2KwaiLogin(UserType.Login login) {
        KwaiLoginType type = null;
        if (login == UserType.Login.VISITOR) {
            type = KwaiLoginType.VISITOR;
        } else if (login == UserType.Login.STAND_ALONE) {
            type = KwaiLoginType.STAND_ALONE;
        } else if (login == UserType.Login.PHONE) {
            type = KwaiLoginType.H5;
        } else if (login == UserType.Login.CHANNEL) {
            type = KwaiLoginType.APP;
        } else if (login == UserType.Login.WEIXIN && sApi.isSupportAPI(type = KwaiLoginType.WEIXIN)) {

        } else if (login == UserType.Login.QQ && sApi.isSupportAPI(type = KwaiLoginType.QQ)) {

        } else if (login == UserType.Login.QRCODE) {
            type = KwaiLoginType.QRCODE;
        } else {
            type = null;
        }

        // An APP mapping falls back to H5 when the installed app does not support the API.
        if (type == KwaiLoginType.APP) {
            if (!sApi.isKwaiAppSupportAPI()) {
                type = KwaiLoginType.H5;
            }
        }
        return type;
    }

    /**
     * Translates two channel codes: 1014 becomes 2007 "cancel by user" and 1013 becomes 1000 "net
     * work error". Any other code is passed through with the given message.
     */
    private void onBindFail(int errorCode, String msg) {
        if (1014 == errorCode) {
            AllInServer.getInstance().onBindFail(2007, "cancel by user");
        } else if (1013 == errorCode) {
            AllInServer.getInstance().onBindFail(1000, "net work error");
        } else {
            AllInServer.getInstance().onBindFail(errorCode, msg);
        }
    }

    private void onBindSuccess() {
        AllInServer.getInstance().onBindSuccess();
    }

    /**
     * Checks first that some top activity exists, then builds a PayOrder from the JSON text in
     * model.getData(); on any parse failure it reports 3013 with the raw data. It then re-checks
     * the activity with the stricter isValidActivity before starting the payment.
     */
    @ForCheck(current = "call_channel_pay", expect = "pay_finish", function = "pay"
            , model = "支付", next = "pay_finish")
    public static void pay(final PayModel model) {
        Flog.d("PAY", "快手SDK支付开始");

        if (ActivityLifeCycleManager.getInstance().getLastActivity() == null) {
            AllInServer.getInstance().onPayFail(1005, "activity error");
            return;
        }

        PayParams params = new PayParams();
        PayOrder order = new PayOrder();
        try {
            // getString throws when biz_content, merchant_id, timestamp, sign, version or format
            // is missing, so all six are required. For example a timestamp of "12345" becomes
            // 12345L, while "abc" fails with code 3013.
            JSONObject object = new JSONObject(model.getData());
            order.mBizContent = object.getString("biz_content");
            order.mMerchantId = object.getString("merchant_id");
            // Long.valueOf throws NumberFormatException, which is not a JSONException, so a
            // malformed timestamp is caught alongside it below.
            order.mTimestamp = Long.valueOf(object.getString("timestamp"));
            order.mSign = object.getString("sign");
            order.mVersion = object.getString("version");
            order.mFormat = object.getString("format");
            order.mCouponInfo = model.getCouponInfo();
            params.mOrder = order;
        } catch (JSONException | NumberFormatException e) {
            Flog.logException(e);
            AllInServer.getInstance().onPayFail(3013, "orderInfo:" + model.getData());
            return;
        }

        Flog.d("PAY", "快手SDK支付参数正常");
        Activity lastActive = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (NoneUtil.isValidActivity(lastActive)) {
            // sPayListener is created in initSDK, so pay must not run before it.
            sPayListener.model = model;
            sApi.pay(ActivityLifeCycleManager.getInstance().getLastActivity(), params);
        } else {
            Flog.d("PAY", "Activity 异常" + lastActive);
            AllInServer.getInstance().onPayFail(1005, "activity error");
        }

    }


    /**
     * Requires sApi; no activity is needed.
     */
    public static void queryAntiAddiction() {

        sApi.queryAdult();
    }


    /**
     * Returns silently, with no failure callback, when the game id is empty or no usable activity
     * is found; the activity search falls back from the top activity to the main activity as in
     * login. The result arrives through sCertificationCallback.
     */
    public static void realNameRegister() {
        if (TextUtils.isEmpty(AllInSDKClient.getGameId())) {
            return;
        }

        Activity lastActivity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (!NoneUtil.isValidActivity(lastActivity)) {
            lastActivity = GlobalData.getMainActivity();
        }
        // Needed before the validity check below, because the cancel log calls getClass() on this
        // activity.
        if (null == lastActivity) {
            return;
        }
        if (!NoneUtil.isValidActivity(lastActivity)) {
            Flog.v(TAG, " realNameRegister cancel , lastActivity is null" + lastActivity.getClass().getName());
            return;
        }
        sApi.startUserCertification(lastActivity, sCertificationCallback);
    }

    /**
     * Reports 1002 when sApi is missing and 1005 when there is no valid top activity; otherwise it
     * asks sApi to refresh with that activity.
     */
    public static void refreshToken() {
        Flog.d(TAG, "call refresh token");
        if (null != sApi) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                sApi.refreshToken(activity);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(1002, " kwai api init failt");
        }
    }

    /**
     * A no-op when sApi is null; unlike cash, it neither registers mWxHandler nor installs the app
     * id callback.
     */
    @ForCheck(current = "call_channel_cash_show", expect = {"cash_success", "cash_cancel"}, function = "show_cash_list"
            , model = "提现", next = {"cash_success", "cash_cancel"})
    public static void showCashList(Activity context, String channelName) {
        if (null != sApi) {
            Flog.d("cash", "call showCashList");
            sApi.showCashList(context, channelName);
        }
    }

    /**
     * Mirrors hideFloatView: exceptions, including one from an unset sApi, are only logged.
     */
    public static void showFloatView(final Activity activity) {
        Flog.d(TAG, "kwai call showFloat");
        try {
            sApi.showFloatView(activity);
        } catch (Exception e) {
            Flog.d("float", e.getMessage());
        }
    }

    /**
     * Reports 2004 "not login" when sApi is missing or the game id is empty, and 1005 when the
     * given activity is invalid.
     */
    public static void showUserCenter(Activity activity) {
        Flog.d(TAG, "call sdk switch");
        if (null != sApi && NoneUtil.isValidString(AllInSDKClient.getGameId())) {
            if (NoneUtil.isValidActivity(activity)) {
                sApi.showUserCenter(activity);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(2004, "not login");
        }
    }

    /**
     * A missing sApi and an invalid activity both end in the single 2011 failure; the typed
     * overload below reports them separately as 1002 and 1005.
     */
    public static void switchLogin() {
        Flog.d(TAG, "call sdk switch");
        if (null != sApi) {
            Activity context = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(context)) {
                WxManager.getManager().register(mWxHandler);
                sApi.switchLogin(context);
                return;
            }
        }
        AllInServer.getInstance().onLoginFail(2011, "activity is error");

    }

    /**
     * The mapped type can be null for unsupported WEIXIN or QQ or for unmapped types, and it is
     * passed to sApi.switchLogin as is.
     */
    public static void switchLogin(UserType.Login login) {
        Flog.d(TAG, "call switch account " + login);
        if (sApi != null) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (NoneUtil.isValidActivity(activity)) {
                KwaiLoginType type = userType2KwaiLogin(login);
                WxManager.getManager().register(mWxHandler);
                sApi.switchLogin(activity, type);
            } else {
                AllInServer.getInstance().onLoginFail(1005, "activity is error");
            }
        } else {
            AllInServer.getInstance().onLoginFail(1002, " kwai api init failt");
        }
    }

    /**
     * Reads kwai_float_view_location, defaulting to "0", trims it, and applies the first
     * FloatViewInitLocation whose getLocation() equals the number. For example " 2 " selects the
     * value with location 2; a number that matches nothing leaves the API's own default, and
     * non-numeric text is only logged. It needs sParams and sApi, so initSDK calls it after
     * creating both.
     */
    private void updateFloatViewInitLocation() {
        if (null == sParams) {
            return;
        }
        String location = sParams.getProperty("kwai_float_view_location", "0");
        try {
            int value = Integer.valueOf(location.trim());
            FloatViewInitLocation[] locations = FloatViewInitLocation.values();
            if (null != locations && locations.length > 0) {
                for (FloatViewInitLocation initLocation : locations) {
                    if (initLocation.getLocation() == value) {
                        sApi.setFloatViewInitLocation(initLocation);
                        return;
                    }
                }
            }
        } catch (NumberFormatException e) {
            Flog.e(TAG, " NumberFormatException location value is " + location + "  please set right value");
        }
    }

    /**
     * Ignored until sApi exists.
     */
    @Override
    public void enableCustomUI(boolean enable) {
        if (null != sApi) {
            sApi.enableCustomUI(enable);
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Creates sApi on demand so the version can be read early; initSDK reaches this through
     * CertificationGlobalData.init after KwaiAPIFactory.init.
     */
    @Override
    public String getVersion() {
        if (null == sApi) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        return sApi.getSdkVersion();
    }

    /**
     * The order matters: application and startup init run first, then the properties are read, the
     * factory is initialized, sApi is created, the listeners are built and finally registered with
     * sApi. sParams is dereferenced directly, so GlobalData.getProperties must return a non-null
     * value.
     */
    @Override
    public void initSDK(Application application) {
        ApplicationInitializer.init(application);
        StartupTask.run();
        sParams = GlobalData.getProperties();
        // Completes a cloud re-login parked in sListener by passing it the new auth code, then
        // clears it so the code is delivered only once.
        CloudRunMode.addCloudAuthCodeChangeListener(mCloudAuthCodeChangeListener = new CloudRunMode.CloudAuthCodeChangeListener() {
            @Override
            public void onAuthCodeChanged() {
                if (null != sListener) {
                    sListener.oauthCodeReLogin(CloudRunMode.getAuthCode());
                    sListener = null;
                }
            }
        });
        Flog.d("kwai", "initSDK");
        // Boolean.valueOf yields true only for "true" in any case; a missing kwai_tourist_allow
        // gives null and therefore false, and the debug and account switch flags default to
        // "false".
        KwaiAPIFactory.init(GlobalData.getContext(), sParams.getProperty("kwai_app_id"),
                Boolean.valueOf(sParams.getProperty("kwai_tourist_allow")), Boolean.valueOf(sParams.getProperty("kwai_debug", "false"))
                , Boolean.valueOf(sParams.getProperty("kwai_account_switch", "false")),
                mLog, new GlobalConfigListener() {


                    @Override
                    public PWFreeType[] getPWFreeOperators() {
                        JSONObject jsonObject = CommonConfigManager.getCommunicationOperator();
                        if (null != jsonObject) {
                            List<PWFreeType> types = new ArrayList<>();
                            if (jsonObject.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                types.add(PWFreeType.CMCC);
                            }
                            if (jsonObject.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                types.add(PWFreeType.CUCC);
                            }

                            if (jsonObject.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                types.add(PWFreeType.CTCC);
                            }
                            return types.toArray(new PWFreeType[types.size()]);
                        }
                        return new PWFreeType[0];
                    }

                    @Override
                    public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                        JSONObject jsonObject = CommonConfigManager.getCommunicationOperator();
                        if (null != jsonObject) {
                            Map<PWFreeType, PWFreeParam> params = new HashMap<>();
                            if (jsonObject.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                                try {
                                    params.put(PWFreeType.CMCC, toParams(jsonObject.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()))));
                                } catch (Exception e) {
                                    Flog.e(TAG, String.valueOf(e.getMessage()));
                                }
                            }
                            if (jsonObject.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                                try {
                                    params.put(PWFreeType.CUCC, toParams(jsonObject.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()))));
                                } catch (Exception e) {
                                    Flog.e(TAG, String.valueOf(e.getMessage()));
                                }
                            }

                            if (jsonObject.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                                try {
                                    params.put(PWFreeType.CTCC, toParams(jsonObject.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()))));
                                } catch (Exception e) {
                                    Flog.e(TAG, String.valueOf(e.getMessage()));
                                }
                            }
                            return params;
                        }
                        return null;
                    }

                    @Override
                    public void onGetAdultResult(int result) {
                        switch (result) {
                            case 0:
                                AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                                break;
                            case 1:
                                AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                                break;
                            case 2:
                                AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                                break;
                        }

                    }

                    private PWFreeParam toParams(JSONObject jsonObject) {
                        if (null != jsonObject) {
                            return new PWFreeParam(jsonObject.optString("app_id"), jsonObject.optString("app_key"), jsonObject.optString("passport_app_id"));
                        }
                        return null;
                    }

                    @Override
                    public JSBridgeProxy getJsBridgeProxy() {
                        // Returns the enclosing instance's proxy, so JS calls land in this
                        // object's manager.
                        return KwaiSDK.this.mJSBridgeProxy;
                    }

                    @Override
                    public void onStatistics(String event, Map<String, String> params) {
                        SDKReport.report(event, params);
                    }

                    @Override
                    public HttpProxy getHttpProxy() {
                        return mHttpProxy;
                    }

                    @Override
                    public String getGlobalId() {
                        return DataUtil.getGlobalId();
                    }

                    @Override
                    public String getDeviceId() {
                        return DataUtil.getDeviceId();
                    }

                    @Override
                    public String getAllInSDKVersion() {
                        return DataUtil.getSDKVersion();
                    }

                    @Override
                    public boolean isEnableCertActivity() {
                        return ConfigTask.isCertActivityEnable();
                    }

                    @Override
                    public boolean isTestEnv() {
                        return KwaiGameConstant.isUserTest;
                    }

                    @Override
                    public boolean needFollowing() {
                        return CommonConfigManager.needFollowing();
                    }

                    @Override
                    public void onStatistics(String s, Map<String, String> map, StaticsRelation staticsRelation) {
                        if (null == staticsRelation) {
                            SDKReport.report(s, map);
                        } else if (staticsRelation.equals(StaticsRelation.RELATION_LOGIN)) {
                            Statics.logAllinLoginShowOrClickEvent(s, map);
                        } else if (staticsRelation.equals(StaticsRelation.RELATION_PAY)) {
                            Statics.logAllinPayEvent(s, map);
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Permission results are forwarded along with whatever activity is on top
                        // at that moment.
                        AllInSDKClient.onRequestPermissionsResult(ActivityLifeCycleManager.getInstance().getLastActivity(), requestCode, permissions, grantResults);
                    }

                    @Override
                    public Collection<String> getWechatPayBugOsVersion() {
                        return CommonConfigManager.getWechatPayBugOsVersion();
                    }

                    @Override
                    public Collection<String> getTempScope() {
                        return CommonConfig.getInstance().getScope();
                    }
                });
        // getVersion() here creates sApi, since the factory was initialized just above.
        CertificationGlobalData.init(GlobalData.getContext(), "kwai", getVersion());
        CertificationGlobalData.setAnonymousBindAccountListener(new AnonymousBindAccountListener() {
            @Override
            public void gotoBind(boolean disableSkip, OnBindListener onBindListener) {
                // Uses the foreground activity from AppForegroundStatusTracker; when it is missing
                // or finishing, no bind view opens and onBindListener is not called.
                Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                KwaiBindView.bind(activity, null, disableSkip, onBindListener);
            }
        });
        // Normally sApi is already set by getVersion above, so this creates nothing.
        if (null == sApi) {
            sApi = KwaiAPIFactory.createKwaiAPI();
        }
        // Must follow both the sParams assignment and sApi creation.
        updateFloatViewInitLocation();
        Flog.d("kwai-version", sApi.getSdkVersion());

        // Every outcome unregisters mWxHandler. Success shows the float view unless it was closed,
        // marks the token with result code 1 and passes it to checkUserInfo with the switch flag
        // false; failures are translated through ErrorCodeUtils.
        sLoginListener = new ILoginListener() {
            @Override
            public void onSuccess(GameToken token) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " loginResult " + token.getGameId() + " tourist " + token.isTourist() + " isRefresh:" + token.isLoginByRefreshToken());
                Activity lastActivity = ActivityLifeCycleManager
                        .getInstance().getLastActivity();

                if (NoneUtil.isValidActivity(lastActivity) && !isClose) {
                    showFloatView(lastActivity);
                }
                token.setResultCode(1);
                token.isLoginByRefreshToken();
                AllInServer.getInstance().checkUserInfo(CHANNEL, token, false);

            }

            @Override
            public void onSwitchAccount(GameToken token) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " onSwitchAccount ");
                token.setResultCode(1);
                // The switch flag is true here, and a switch-account report with result "1" is
                // sent after the check is started.
                AllInServer.getInstance().checkUserInfo(CHANNEL, token, true);
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "1");
                SDKReport.report("allin_sdk_switchaccount", map);
            }


            @Override
            public void onFail(int errorCode, String errorMsg) {
                WxManager.getManager().unRegister(mWxHandler);
                Flog.v(TAG, " onFail " + errorCode + " " + errorMsg);
                AllInServer.getInstance().onLoginFail(ErrorCodeUtils.toAllInErrorCode(errorCode), ErrorCodeUtils.toAllInMsg(errorCode, errorMsg));
            }
        };

        // Failure messages are translated first; for codes 1013 and 1014, onBindFail then replaces
        // that message with its own text.
        sBindListener = new IBindListener() {
            @Override
            public void onSuccess() {
                Flog.v(TAG, " onBindAccount success");
                onBindSuccess();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Flog.v(TAG, " onBindAccount onFail:" + errorCode + "/" + msg);
                onBindFail(errorCode, ErrorCodeUtils.toAllInMsg(errorCode, msg));
            }
        };
        sPayListener = new KwaiPay.PayListener();
        // Forwards to mAllinAddictedStatusListener when one is registered; syncAntiAddict triggers
        // syncAntiAddictStatus.
        sGameAntiAddictListener = new GameAntiAddictListener() {
            @Override
            public void onForceLogout() {
                if (mAllinAddictedStatusListener != null) {
                    mAllinAddictedStatusListener.forceLogout();
                }
            }

            @Override
            public boolean isGaming() {
                if (mAllinAddictedStatusListener != null) {
                    return mAllinAddictedStatusListener.isGaming();
                } else {
                    return false;
                }

            }

            @Override
            public void onAddictInfoUpdate(AddictionInfo addictionInfo) {
                if (mAllinAddictedStatusListener != null) {
                    mAllinAddictedStatusListener.didAddictInfoUpdate(addictionInfo);
                }
            }

            @Override
            public void syncAntiAddict() {
                syncAntiAddictStatus();
            }

        };

        // Success is reported as code 0 "success"; failures keep their code and carry the
        // translated message.
        sCertificationCallback = new CertificationCallback() {
            /**
             * 认证成功
             */
            @Override
            public void onCertificationSuccess() {
                Flog.v(TAG, " realNameRegister onCertificationSuccess");
                AllInServer.getInstance().onRealNameResult(0, "success");
            }

            /**
             * 认证失败
             * @param i 错误码
             * @param s 错误信息
             */
            @Override
            public void onCertificationFailure(int i, String s) {
                Flog.v(TAG, " realNameRegister  error,i : " + i + " errorMsg:" + s + " " + this);
                AllInServer.getInstance().onRealNameResult(i, ErrorCodeUtils.toAllInMsg(i, s));
            }
        };
        // Each outcome is reported to AllInServer first and then unregisters mWxHandler, ending
        // the cash flow started in cash.
        sCashListener = new ICashListener() {
            @Override
            public void onWithdrawSuccess(String channel) {
                Flog.d("cash", "cash success");
                AllInServer.getInstance().onCashSuccess(channel);
                WxManager.getManager().unRegister(mWxHandler);

            }

            @Override
            public void onWithdrawFailure(int errorCode, String errorMsg) {
                Flog.d("cash", "cash fail:" + errorCode + " " + errorMsg);
                AllInServer.getInstance().onCashFail(errorCode, errorMsg);
                WxManager.getManager().unRegister(mWxHandler);

            }

            @Override
            public void onWithdrawCancel(String msg) {
                Flog.d("cash", "cash cancel:" + msg);
                AllInServer.getInstance().onCashCancel(msg);
                WxManager.getManager().unRegister(mWxHandler);

            }
        };

        // All listeners are built above, so sApi receives non-null instances; anti-addiction
        // takeover and the "addiction" action processor are set here too.
        sApi.registerLoginListener(sLoginListener);
        sApi.registerBindListener(sBindListener);
        sApi.registerPayListener(sPayListener);
        sApi.registerGameAntiAddictListener(sGameAntiAddictListener);
        sApi.takeOverAntiAddictRequest(sTakeOverAntiAddictServer);
        ActionTask.registerActionProcess("addiction", mAddictionProcesser);
        sApi.registerCashListener(sCashListener);
        // Shows the float view on resume and hides it on pause for every activity except the one
        // with this class name, and only while isClose is false.
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onResume(Activity activity) {
                if ("com.kwai.opensdk.sdk.LoadingActivity".equals(activity.getClass().getName())){
                    return;
                }
                if (!isClose) {
                    showFloatView(activity);
                }
            }

            @Override
            public void onPause(Activity activity) {
                if ("com.kwai.opensdk.sdk.LoadingActivity".equals(activity.getClass().getName())){
                    return;
                }
                if (!isClose) {
                    hideFloatView(activity);
                }
            }
        });

        // A new-reply change toggles the float view's red icon, and ThreadUtil.executeUI runs that
        // update on the UI thread.
        AllInFeedBackClient.setAllInFeedBackListener(new AllInFeedBackListener() {
            @Override
            public void onNewReplyChange(final boolean hasNewReply) {
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        sApi.setFloatViewRedIconStatus(hasNewReply);
                    }
                });
            }
        });

        // 注册 web view proxy，拦截微信和支付宝的支付跳转链接
        KwaiAPIFactory.registerWebViewClientProxy(new IWebViewClientProxy() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("weixin://wap/pay?")) {
                    if (webView.getContext() instanceof Activity) {
                        Activity activity = (Activity) webView.getContext();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivityForResult(intent, 100010);
                    }
                    return true;
                } else if (url.startsWith("alipay")) {
                    Activity activity = (Activity) webView.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Registers the QR code login JS bridge through a separate manager instance, not through
        // the manager field.
        new WebViewJsBridgeProxyManager().registerJSBridge(new QRCodeLoginBridge());

    }

    /**
     * Separate from initSDK; it only initializes the payment singleton.
     */
    @Override
    public void onInit() {
        // pay
        AllInPay.getInstance().init();

    }


    @Override
    public void registerAntiAddictDelegate(AllInAntiAddictDelegate listener) {
        mAllinAddictedStatusListener = listener;
    }

    /**
     * Starts only the first ActionTask found among the dispatched tasks immediately; with no tasks
     * or no ActionTask it does nothing.
     */
    @Override
    public void syncAntiAddictStatus() {

        List<TaskDespatchManager.Task> tasks = TaskDespatchManager.getTasks();
        if (null != tasks && tasks.size() > 0) {
            for (TaskDespatchManager.Task task : tasks) {
                if (task instanceof ActionTask) {
                    ((ActionTask) task).onImmediateStart();
                    return;
                }
            }
        }
    }

    /**
     * Always false, while anti-addiction requests are taken over through sTakeOverAntiAddictServer
     * in initSDK.
     */
    @Override
    public boolean needHostingAddictionByAllIn() {
        return false;
    }

    @Override
    @ForCheck(current = "call_channel_exit", expect = "call_channel_exit", function = "exitApp"
            , model = "退出")
    public boolean onExit(AllInExitListener listener) {
        return false;
    }

}
