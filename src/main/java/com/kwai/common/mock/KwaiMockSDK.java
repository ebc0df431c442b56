/*
 * Plugs a channel implementation into the shared ISdk contract. initSDK stores the application,
 * registers the foreground tracker, and installs a GlobalConfigListener through which the common
 * config layer pulls device and version data, operator settings and statistics routing. The
 * listener hands out two instance fields, a JS bridge proxy and an HTTP proxy. The JS bridge proxy
 * delegates to one WebViewJsBridgeProxyManager, and the HTTP proxy delegates to
 * OkHttpManager.HttpProxyImpl. The listener reads those fields only when its getters are called,
 * and they are assigned when the instance is built, so both are in place before the config layer
 * can ask. The exit, init and addiction-hosting hooks give fixed answers or do nothing.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AllInServer;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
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
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.common.internal.web.WebViewJsBridgeProxyManager;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KwaiMockSDK implements ISdk {
    public static final String CHANNEL = "ks";

    /**
     * Shared by every JS bridge callback below, so destroy, page-load, activity-result, back-press
     * and permission events for all pages go through this one manager instance.
     */
    private WebViewJsBridgeProxyManager mWebViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();

    @Override
    public String getVersion() {
        return DataUtil.getSDKVersion();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void initSDK(Application application) {
        KwaiGameSDK.setApplicationContext(application);
        // 注册应用前后台切换监听事件
        application.registerActivityLifecycleCallbacks(AppForegroundStatusTracker.getInstance());

        // Each getter is evaluated at call time, so values such as the test flag or the operator
        // config reflect their state when the config layer asks, not their state during initSDK.
        CommonConfigManager.setGlobalConfigListener(new GlobalConfigListener() {
            @Override
            public String getDeviceId() {
                return DataUtil.getDeviceId();
            }

            @Override
            public String getGlobalId() {
                return DataUtil.getGlobalId();
            }

            @Override
            public String getAllInSDKVersion() {
                return DataUtil.getSDKVersion();
            }

            @Override
            public boolean isTestEnv() {
                return KwaiGameConstant.isUserTest;
            }

            @Override
            public JSBridgeProxy getJsBridgeProxy() {
                // Returns the field declared further down; field initialisers run when the
                // instance is constructed, before initSDK can be called, so this never hands out
                // an unassigned proxy.
                return mJSBridgeProxy;
            }

            @Override
            public HttpProxy getHttpProxy() {
                return mHttpProxy;
            }

            @Override
            public Collection<String> getWechatPayBugOsVersion() {
                return CommonConfigManager.getWechatPayBugOsVersion();
            }

            @Override
            public Collection<String> getTempScope() {
                return CommonConfig.getInstance().getScope();
            }

            @Override
            public boolean needFollowing() {
                return false;
            }

            @Override
            public void onStatistics(String action, Map<String, String> param) {
                SDKReport.report(action, param);
            }

            @Override
            public PWFreeType[] getPWFreeOperators() {
                // An operator is included only when the config object has a key equal to its value
                // as a string, and the order is fixed as CMCC, CUCC, CTCC; for example, keys for
                // CMCC and CTCC give the array [CMCC, CTCC].
                JSONObject operator = CommonConfigManager.getCommunicationOperator();
                if (operator != null) {
                    List<PWFreeType> operators = new ArrayList<>();
                    if (operator.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        operators.add(PWFreeType.CMCC);
                    }
                    if (operator.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        operators.add(PWFreeType.CUCC);
                    }
                    if (operator.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        operators.add(PWFreeType.CTCC);
                    }
                    return operators.toArray(new PWFreeType[operators.size()]);
                } else {
                    // A missing operator config yields an empty array here, whereas
                    // getPWFreeParams returns null for the same case, so callers see two different
                    // shapes for "nothing configured".
                    return new PWFreeType[0];
                }
            }

            @Override
            public Map<PWFreeType, PWFreeParam> getPWFreeParams() {
                // Builds one PWFreeParam per operator key present; if a key's value is not a JSON
                // object, getJSONObject throws, the message is logged, and only that operator is
                // left out of the returned map.
                JSONObject operator = CommonConfigManager.getCommunicationOperator();
                if (operator != null) {
                    Map<PWFreeType, PWFreeParam> cache = new HashMap<>();
                    if (operator.has(String.valueOf(PWFreeType.CMCC.getValue()))) {
                        try {
                            cache.put(PWFreeType.CMCC, toParams(operator.getJSONObject(String.valueOf(PWFreeType.CMCC.getValue()))));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                    if (operator.has(String.valueOf(PWFreeType.CUCC.getValue()))) {
                        try {
                            cache.put(PWFreeType.CUCC, toParams(operator.getJSONObject(String.valueOf(PWFreeType.CUCC.getValue()))));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                    if (operator.has(String.valueOf(PWFreeType.CTCC.getValue()))) {
                        try {
                            cache.put(PWFreeType.CTCC, toParams(operator.getJSONObject(String.valueOf(PWFreeType.CTCC.getValue()))));
                        } catch (Exception e) {
                            Flog.e("KwaiMockSDK", String.valueOf(e.getMessage()));
                        }
                    }
                    return cache;
                } else {
                    return null;
                }
            }

            // optString gives an empty string for any missing field, so a partial entry still
            // produces a PWFreeParam; only a null child yields null.
            private PWFreeParam toParams(JSONObject child) {
                if (child != null) {
                    return new PWFreeParam(child.optString("app_id"),
                            child.optString("app_key"),
                            child.optString("passport_app_id"));
                }
                return null;
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // The result is routed with whichever activity the lifecycle manager last
                // recorded, not with an activity supplied by the caller.
                AllInSDKClient.onRequestPermissionsResult(ActivityLifeCycleManager.getInstance().getLastActivity(), requestCode, permissions, grantResults);
            }

            @Override
            public void onGetAdultResult(int status) {
                // Maps the incoming status to a query result: 2 sends code 0 with status "1", 1
                // sends code 0 with status "2", and 0 sends code 5001 with status "0". Any other
                // status produces no callback at all.
                switch (status) {
                    case 2:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"1\"}");
                        break;
                    case 1:
                        AllInServer.getInstance().onQueryResult(0, "{\"status\":\"2\"}");
                        break;
                    case 0:
                        AllInServer.getInstance().onQueryResult(5001, "{\"status\":\"0\"}");
                        break;
                }
            }

            @Override
            public boolean isEnableCertActivity() {
                return ConfigTask.isCertActivityEnable();
            }

            @Override
            public void onStatistics(String action, Map<String, String> param, StaticsRelation baseRelation) {
                // Without a relation, the event goes to SDKReport just as in the two-argument
                // overload. Login and pay relations go to their dedicated Statics loggers, and any
                // other relation is dropped without being reported.
                if (baseRelation == null) {
                    SDKReport.report(action, param);
                } else {
                    if (baseRelation.equals(StaticsRelation.RELATION_LOGIN)) {
                        Statics.logAllinLoginShowOrClickEvent(action, param);
                    } else if (baseRelation.equals(StaticsRelation.RELATION_PAY)) {
                        Statics.logAllinPayEvent(action, param);
                    }
                }
            }
        });
    }


    @Override
    public void onInit() {

    }

    @Override
    public boolean needHostingAddictionByAllIn() {
        return false;
    }

    @Override
    public boolean onExit(AllInExitListener allInExitListener) {
        return false;
    }

    private JSBridgeProxy mJSBridgeProxy = new JSBridgeProxy() {

        // Replaced on every jsParser or onPageLoaded call, so it refers to the title bar of the
        // page handled most recently; it stays null until one of those calls runs.
        private WebViewJsBridgeProxyManager.TitleBarListener mOpensdkListener;
        // Passed to the manager instead of the raw listener, so title-bar updates reach whichever
        // listener is current when they fire, and they are silently dropped while none is set.
        private WebViewJsBridgeProxyManager.TitleBarListener mTitleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {
            @Override
            public void setRightBtnText(String text, View.OnClickListener listener) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightBtnText(text, listener);
                }
            }

            @Override
            public void setRightRedDotVisible(boolean isVisible) {
                if (mOpensdkListener != null) {
                    mOpensdkListener.setRightRedDotVisible(isVisible);
                }
            }
        };

        @Override
        public void syncCookie(String twisted) {
            WebViewJsBridgeProxyManager.syncCookie(twisted, true);
        }

        @Override
        public void onDestory(String uri) {
            mWebViewJsBridgeProxyManager.onDestory(uri);
        }

        @Override
        public boolean jsParser(BaseWebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener, Activity activity, String uri, String json) {
            // Records the listener so later title-bar updates reach this page; only the web view,
            // URI and JSON payload are passed to the manager, and the activity argument is not
            // used.
            mOpensdkListener = titleBarListener;
            return mWebViewJsBridgeProxyManager.iFrameJSParser(webView, uri, json);
        }

        @Override
        public void onPageLoaded(WebView webView, WebViewJsBridgeProxyManager.TitleBarListener titleBarListener) {
            mOpensdkListener = titleBarListener;
            // The manager receives the forwarding wrapper rather than titleBarListener itself, so
            // the assignment just above decides where its updates land.
            mWebViewJsBridgeProxyManager.onPageLoaded(webView, mTitleBarListener);
        }

        @Override
        public void onActivityResult(WebView webView, Activity activity, int requestCode, int resultCode, Intent data) {
            mWebViewJsBridgeProxyManager.onActivityResult(webView, activity, requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed(WebView webView, Activity activity) {
            mWebViewJsBridgeProxyManager.onBackPress(webView, activity);
        }

        @Override
        public void onRequestPermissionsResult(WebView webView, Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            mWebViewJsBridgeProxyManager.onRequestPermissionsResult(webView, activity, requestCode, permissions, grantResults);
        }
    };
    /**
     * Each method passes its arguments unchanged to OkHttpManager.HttpProxyImpl; the config layer
     * reaches this object through getHttpProxy.
     */
    private HttpProxy mHttpProxy = new HttpProxy() {

        @Override
        public String postFrom(String url, Map<String, String> headers,
                               Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFrom(url, headers, params);

        }

        @Override
        public String postFormJSON(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postFormJSON(url, headers, params);
        }

        @Override
        public String postData(String url, Map<String, String> headers, String data, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.postData(url, headers, data, params);
        }

        @Override
        public String get(String url, Map<String, String> headers, Map<String, String> params) {
            return OkHttpManager.HttpProxyImpl.get(url, headers, params);
        }

        @Override
        public void setOnceCookie(Map<String, String> cookie) {
            OkHttpManager.HttpProxyImpl.setOnceCookie(cookie);
        }


    };

}
