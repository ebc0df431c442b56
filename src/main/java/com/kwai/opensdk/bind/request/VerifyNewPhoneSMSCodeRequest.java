/*
 * Declares the POST that completes the phone change; @Param strings are the wire names, and the
 * reply is typed as VerifyNewPhoneSMSCodeResult.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.VerifyNewPhoneSMSCodeResult;

/**
 * Moves the passport account to the new phone: the new phone's SMS code together with the code
 * the bound phone got.
 */
public interface VerifyNewPhoneSMSCodeRequest {
    /**
     * oldSmsCode is sent as "originalSmsCode". The code from the bound-phone step must therefore
     * be kept until this call, along with the new phone's country code, number and its own
     * smsCode.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/phone/change")
    KwaiHttp.KwaiHttpDescriber<VerifyNewPhoneSMSCodeResult> verifySMSCode(@Param("sid") String sid,
                                                                          @Param("countryCode") String countryCode,
                                                                          @Param("phone") String phone,
                                                                          @Param("smsCode") String smsCode,
                                                                          @Param("originalSmsCode") String oldSmsCode,
                                                                          @Param("did") String did,
                                                                          @Param("passToken") String passToken,
                                                                          @Param("userId") String userId);
}
