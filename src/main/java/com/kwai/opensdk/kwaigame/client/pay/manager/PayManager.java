/*
 * Calls the pay gateway with HTTP form posts for two operations, prepay and merchant config, and
 * turns the JSON replies into GatewayPayResponse objects. Both methods follow the same path. They
 * return null for an empty merchant id or no network, then build the URL from
 * PayConstant.getPayHost and post the form with GatewayPayUtils headers. After parsing the reply,
 * they throw GatewayPayException with code and msg when code is not SUCCESS, and otherwise wrap
 * the parsed body. An empty or unparsable reply also gives null, so callers must handle null, the
 * exception and a success response.
 */
package com.kwai.opensdk.kwaigame.client.pay.manager;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.utils.GatewayPayUtils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.client.pay.constants.PayConstant;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayConstant;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {
  private static final String TAG = "PayManager";
  /**
   * The instance holds no state, and both request methods are static, so they work without it.
   */
  private static PayManager payManager = new PayManager();

  public static PayManager getInstance() {
    return payManager;
  }

  public static GatewayPayResponse<GatewayPayPrepayResponse> gatewayPayPrepay(Context context, String provider, String type,
      String merchantId, long timestamp, String version,
      String format, String sign, String bizContent) throws GatewayPayException {

    // Null here means nothing was sent. No network and an empty reply also give null, so the
    // return value alone cannot tell these cases apart.
    if (TextUtils.isEmpty(merchantId)) {
      Log.e(TAG, "cancel gatewayPayPrepay merchantId " + merchantId);
      return null;
    }
    // A null network type is treated as offline.
    if (NetworkUtil.getNetWorkType(context) == null) {
      return null;
    }
    // Provider and type become path segments and are repeated in the form body. For example,
    // provider wechat with type H5 gives the path pay/trade/prepay/wechat/H5 after the host.
    String url = PayConstant.getPayHost() + "pay/trade/prepay/" + provider + "/" + type;

    Map<String, String> params = new HashMap<>(8);
    params.put("provider", provider);
    params.put("TYPE", type);
    params.put("merchant_id", merchantId);
    params.put("timestamp", timestamp + "");
    params.put("version", version);
    params.put("format", format);
    params.put("sign", sign);
    params.put("biz_content", bizContent);

    // The result is read as JSON text. An empty result skips straight to the final return null.
    String requestResult = NetUtil.postFrom(url, params, GatewayPayUtils.buildHeaderParam());

    JSONObject jsonObject = null;
    if (!TextUtils.isEmpty(requestResult)) {
      try {
        jsonObject = new JSONObject(requestResult);
      } catch (Throwable e) {
        Log.e(TAG, " gatewayPayPrepay " + e.toString());
      }
      // unparsable reply
      if (jsonObject == null) {
        return null;
      }

      GatewayPayResponse response;
      // optString gives an empty string for a missing code, so a reply without a code also counts
      // as a failure and is thrown.
      if (!jsonObject.optString("code").equals(GatewayPayConstant.CODE_SUCCESS)) {
        response = new GatewayPayResponse(jsonObject.optString("code"),
            jsonObject.optString("msg"), null);

        throw new GatewayPayException(response);
      } else {
        GatewayPayPrepayResponse prepayResponse = new GatewayPayPrepayResponse();
        // Fields missing from the reply become empty strings, not null.
        prepayResponse.mOutTradeNo = jsonObject.optString("out_trade_no");
        prepayResponse.mGatewayTradeNo = jsonObject.optString("gateway_trade_no");
        prepayResponse.mReferer = jsonObject.optString("referer");
        prepayResponse.mProviderConfig = jsonObject.optString("provider_config");

        response = new GatewayPayResponse(jsonObject.optString("code"),
            jsonObject.optString("msg"), prepayResponse);

        return response;
      }
    }

    return null;
  }

  /**
   * Sends the merchant id and four install flags, each as the string true or false, and returns
   * the provider_config entries as a string map.
   */
  public static GatewayPayResponse<GatewayPayConfigResponse> gateWatPayConfig(Context context, String merchantId,
      boolean isInstallWechatSdk, boolean isInstallAlipaySdk, boolean isInstallWechat, boolean isInstallAlipay) throws GatewayPayException {
    if (TextUtils.isEmpty(merchantId)) {
      Log.e(TAG, "cancel gateWatPayConfig merchantId " + merchantId);
      return null;
    }
    if (NetworkUtil.getNetWorkType(context) == null) {
      return null;
    }
    String url = PayConstant.getPayHost() + "pay/trade/config";

    // The capacity of 3 is only a sizing hint. Five entries are added and the map grows to fit
    // them.
    Map<String, String> params = new HashMap<>(3);
    params.put("merchant_id", merchantId);
    params.put("is_install_wechat_sdk", String.valueOf(isInstallWechatSdk));
    params.put("is_install_alipay_sdk", String.valueOf(isInstallAlipaySdk));
    params.put("is_install_wechat", String.valueOf(isInstallWechat));
    params.put("is_install_alipay", String.valueOf(isInstallAlipay));

    String requestResult = NetUtil.postFrom(url, params, GatewayPayUtils.buildHeaderParam());

    JSONObject jsonObject = null;
    if (!TextUtils.isEmpty(requestResult)) {
      try {
        jsonObject = new JSONObject(requestResult);
      } catch (Throwable e) {
        Log.e(TAG, " gateWatPayConfig " + e.toString());
      }
      // unparsable reply
      if (jsonObject == null) {
        return null;
      }

      GatewayPayResponse response;
      // Same rule as prepay: any code other than SUCCESS, including a missing code, is thrown with
      // the reply's msg.
      if (!jsonObject.optString("code").equals(GatewayPayConstant.CODE_SUCCESS)) {
        response = new GatewayPayResponse(jsonObject.optString("code"),
            jsonObject.optString("msg"), null);

        throw new GatewayPayException(response);
      } else {
        GatewayPayConfigResponse configResponse = new GatewayPayConfigResponse();
        JSONObject providerConfig = null;
        try {
          // provider_config is read as text and parsed a second time. A missing field gives an
          // empty string, which fails to parse and is silently ignored.
          providerConfig = new JSONObject(jsonObject.optString("provider_config"));
        } catch (Exception e) {
        }
        configResponse.mProviderConfig = new HashMap<>();
        // missing or malformed provider_config leaves the map empty
        if (providerConfig != null) {
          // Each top-level key is stored with its value as a string, so a nested value keeps its
          // JSON text. For example, {"wechat":{"a":1}} stores wechat mapped to {"a":1}.
          Iterator<String> keys = providerConfig.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            configResponse.mProviderConfig.put(key, providerConfig.optString(key));
          }
        }
        response = new GatewayPayResponse(jsonObject.optString("code"),
            jsonObject.optString("msg"), configResponse);

        return response;
      }
    }

    return null;
  }
}
