/*
 * Declares one HTTP call for the KwaiHttp client: logging a phone in with the SMS code it
 * received. The answer is parsed into BlackTagSMSCodeLogin, and the code is normally requested
 * first through BlackTagSMSCodeRequest.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;

/**
 * Logs a phone in to the SDK's own passport with the SMS code sent to it. The reply carries the
 * pass token, user id and the service/oauth tokens under "&lt;sid&gt;_st" / "&lt;sid&gt;.at".
 */
public interface BlackTagSMSCodeLoginRequest {
    /**
     * POST to the GAME host; phone and countryCode should match the values used when the code was
     * requested.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/login/mobileCode")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> blackTagSMSCodeLogin(@Param("did") String did,
                                                                          @Param("sid") String sid,
                                                                          @Param("phone") String phone,
                                                                          @Param("countryCode") String countryCode,
                                                                          @Param("smsCode") String smsCode);
}
