/*
 * Static access point for the cash flow. It keeps one registered WeChat app-id request callback.
 * It also passes environment checks, installed-package checks, JS bridge lookups and client cash
 * listener lookups through to the common config, the gateway utilities and PayGlobalData.
 */
package com.kwai.opensdk.kwaigame.client.pay.cash;

import android.content.Context;

import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;

import java.util.List;

public class CashGlobalData {

  /**
   * This is a single shared slot. Each registerWxAppID call replaces the previous callback, and
   * getWxAppIDRequest returns null until a callback has been registered.
   */
  private static OnWxAppIdRequest mWxAppIDRequest = null;

  public static void registerWxAppID(OnWxAppIdRequest request) {
    mWxAppIDRequest = request;
  }

  public static OnWxAppIdRequest getWxAppIDRequest() {
    return mWxAppIDRequest;
  }

  public static boolean isInstalled(Context mContext, String packageName) {
    return GatewayPayUtils.isInstalled(mContext, packageName);
  }

  public static boolean isTestEnv() {
    return CommonConfigManager.isTestEnv();
  }

  public static JSBridgeProxy getJSBridgeProxy() {
    return CommonConfigManager.getJSBridgeProxy();
  }

  public static List<ICashListener> getClientCashListenerList() {
    return PayGlobalData.getClientCashListenerList();
  }
}
