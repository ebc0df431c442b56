/*
 * Callbacks the common layer makes into the platform layer. CommonConfigManager keeps the one
 * installed instance and answers with its own defaults while none is installed: an empty operator
 * array, an empty map, DataUtil ids, and no-op events.
 */
package com.kwai.common;

import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.report.model.StaticsRelation;

import java.util.Collection;
import java.util.Map;

/**
 * What the platform layer (KwaiSDK, or the mock one) supplies to the common layer; installed with
 * CommonConfigManager.setGlobalConfigListener.
 */
public interface GlobalConfigListener {

    /**
     * CommonConfigManager.getPWFreeOperators turns a null return into an empty array, so an
     * implementation may return null.
     */
    PWFreeType[] getPWFreeOperators();

    /**
     * A null return becomes an immutable empty map in CommonConfigManager.getPWFreeParams.
     */
    Map<PWFreeType, PWFreeParam> getPWFreeParams();

    /**
     * @param result 0 unknown, 1 adult, 2 minor
     */
    void onGetAdultResult(int result);

    JSBridgeProxy getJsBridgeProxy();

    void onStatistics(String action, Map<String, String> params);

    void onStatistics(String action, Map<String, String> params, StaticsRelation relation);

    HttpProxy getHttpProxy();

    String getGlobalId();

    String getDeviceId();

    String getAllInSDKVersion();

    boolean isEnableCertActivity();

    boolean isTestEnv();

    boolean needFollowing();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    Collection<String> getWechatPayBugOsVersion();

    Collection<String> getTempScope();
}
