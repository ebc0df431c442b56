/*
 * Callback that receives the WeChat app id a cash page requested.
 */
package com.kwai.opensdk.kwaigame.client.pay.cash;

/**
 * Told the WeChat app id a cash page asks for.
 */
public interface OnWxAppIdRequest {

    void onWxAppIdRequest(String appId);
}
