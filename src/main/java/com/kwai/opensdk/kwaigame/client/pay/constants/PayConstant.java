/*
 * Picks the pay gateway base URL: the test host when the common config reports a test environment,
 * the online host otherwise.
 */
package com.kwai.opensdk.kwaigame.client.pay.constants;

import com.kwai.common.internal.config.CommonConfigManager;

public class PayConstant {
  public static final String GATEWAY_PAY_BASE_URL_ONLINE = "https://www.pay-gateway.example/";
  public static final String GATEWAY_PAY_BASE_URL_TEST = "https://gw-test.pay-gateway.example/";

  public static String getPayHost() {
    if (CommonConfigManager.isTestEnv()) {
      return GATEWAY_PAY_BASE_URL_TEST;
    } else {
      return GATEWAY_PAY_BASE_URL_ONLINE;
    }
  }
}
