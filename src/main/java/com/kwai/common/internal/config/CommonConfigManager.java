/*
 * Static facade. Every listener-backed method copies the volatile listener into a local before
 * testing it, so a concurrent setGlobalConfigListener(null) between the check and the call cannot
 * throw. Without a listener, getters fall back to the user-test flag, DataUtil ids, an empty array
 * or map, or a null bridge, and event methods do nothing. A second volatile slot holds the
 * web-view client proxy, which is independent of the listener.
 */
package com.kwai.common.internal.config;

import android.content.Context;

import com.kwai.common.GlobalConfigListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.model.StaticsRelation;
import com.kwai.common.internal.web.IWebViewClientProxy;
import com.kwai.common.utils.DataUtil;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The common layer's view of the platform layer: most calls go to the GlobalConfigListener the
 * platform installed, with a plain answer while none is installed. The served config values
 * (operators, pay bug versions, feedback, identifier collection) are read from ConfigTask
 * directly: the listeners ask this class for them, so passing them on to a listener would loop.
 */
public class CommonConfigManager {

    /**
     * Null until installed. Setting null again makes every method fall back to its default.
     */
    private static volatile GlobalConfigListener sListener;
    private static volatile IWebViewClientProxy sWebViewClientProxy;

    private CommonConfigManager() {
    }

    public static void setGlobalConfigListener(GlobalConfigListener listener) {
        sListener = listener;
    }

    public static boolean isTestEnv() {
        GlobalConfigListener listener = sListener;
        return listener != null ? listener.isTestEnv() : KwaiGameConstant.isUserTest;
    }

    public static JSBridgeProxy getJSBridgeProxy() {
        GlobalConfigListener listener = sListener;
        return listener != null ? listener.getJsBridgeProxy() : null;
    }

    public static String getDeviceId(Context context) {
        GlobalConfigListener listener = sListener;
        return listener != null ? listener.getDeviceId() : DataUtil.getDeviceId();
    }

    public static String getGlobalId() {
        GlobalConfigListener listener = sListener;
        return listener != null ? listener.getGlobalId() : DataUtil.getGlobalId();
    }

    public static String getAppId() {
        // Read from CommonConfig and never from the listener.
        return CommonConfig.getInstance().getAppId();
    }

    public static PWFreeType[] getPWFreeOperators() {
        GlobalConfigListener listener = sListener;
        PWFreeType[] operators = listener != null ? listener.getPWFreeOperators() : null;
        // Each fallback is a new empty array, so a caller that loops over the result just does
        // nothing.
        return operators != null ? operators : new PWFreeType[0];
    }

    public static Map<PWFreeType, PWFreeParam> getPWFreeParams() {
        GlobalConfigListener listener = sListener;
        Map<PWFreeType, PWFreeParam> params = listener != null ? listener.getPWFreeParams() : null;
        // The fallback map is immutable, so callers must not put into what this returns.
        return params != null ? params : Collections.<PWFreeType, PWFreeParam>emptyMap();
    }

    public static void onGetAdultResult(int result) {
        GlobalConfigListener listener = sListener;
        if (listener != null) {
            // Without a listener the result is dropped, not kept for a later listener; the
            // statistics and permission methods below behave the same way.
            listener.onGetAdultResult(result);
        }
    }

    public static void onStatisticsEvent(String action, Map<String, String> params) {
        GlobalConfigListener listener = sListener;
        if (listener != null) {
            listener.onStatistics(action, params);
        }
    }

    public static void onStatisticsEvent(String action, Map<String, String> params, StaticsRelation relation) {
        GlobalConfigListener listener = sListener;
        if (listener != null) {
            listener.onStatistics(action, params, relation);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GlobalConfigListener listener = sListener;
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void registerWebViewClientProxy(IWebViewClientProxy proxy) {
        // Replaces any earlier proxy. A null argument clears it, so getWebViewClientProxy may
        // return null.
        sWebViewClientProxy = proxy;
    }

    public static IWebViewClientProxy getWebViewClientProxy() {
        return sWebViewClientProxy;
    }

    public static JSONObject getCommunicationOperator() {
        return ConfigTask.getCommunicationOperator();
    }

    public static Collection<String> getWechatPayBugOsVersion() {
        return ConfigTask.getWechatPayBugOsVersion();
    }

    public static boolean isFeedBackEnable() {
        return ConfigTask.isFeedBackEnable();
    }

    public static boolean needIdentifierCollection() {
        return ConfigTask.needIdentifierCollection();
    }

    /**
     * The served config has no switch for it, so the SDK does not ask for the following list.
     */
    public static boolean needFollowing() {
        return false;
    }
}
