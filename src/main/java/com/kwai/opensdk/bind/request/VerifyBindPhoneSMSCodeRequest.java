/*
 * Declares the POST that checks the code sent to the bound phone; @Param strings are the wire
 * names.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.VerifyBindPhoneSMSCodeResult;

/**
 * Checks the SMS code sent to the bound phone.
 */
public interface VerifyBindPhoneSMSCodeRequest {
    /**
     * Uses the same sid, did, passToken and userId fields as BindPhoneSMSCodeRequest, plus the
     * typed smsCode.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/phone/bound/verify")
    KwaiHttp.KwaiHttpDescriber<VerifyBindPhoneSMSCodeResult> verifySMSCode(@Param("sid") String sid,
                                                                           @Param("smsCode") String smsCode,
                                                                           @Param("did") String did,
                                                                           @Param("passToken") String passToken,
                                                                           @Param("userId") String userId);
}
