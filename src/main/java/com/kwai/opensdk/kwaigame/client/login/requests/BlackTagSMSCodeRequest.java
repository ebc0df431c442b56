/*
 * Declares one HTTP call for the KwaiHttp client: asking the SDK's own passport to send an SMS
 * login code to a phone. The answer is parsed into BlackTagSMSCodeResult.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;

/**
 * Sends an SMS login code to a phone through the SDK's own passport (black-tag login).
 */
public interface BlackTagSMSCodeRequest {
    /**
     * POST to the GAME host. Here "type" is a String, unlike the int carrier type of the
     * quick-login call.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/sms/code")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> requestSMSCode(@Param("did") String did,
                                                                     @Param("sid") String sid,
                                                                     @Param("type") String type,
                                                                     @Param("phone") String phone,
                                                                     @Param("countryCode") String countryCode);
}
