/*
 * Declares one HTTP call for the KwaiHttp client: a carrier one-click login that logs the SIM's
 * phone in to the SDK's own passport. The result is parsed into BlackTagPhoneQuickLoginResult.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;

/**
 * Logs the SIM's phone in to the SDK's own passport with a carrier one-click token.
 */
public interface BlackTagPhoneQuickLoginRequest {
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/login/quick")
    KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> blackTagPhoneQuickLogin(@Param("did") String did,
                                                                                      @Param("appId") String passportAppId,
                                                                                      @Param("sid") String sid,
                                                                                      @Param("type") int carrierType,
                                                                                      @Param("token") String token,
                                                                                      @Param("accessCode") String accessCode);
}
