/*
 * Declares one POST to the game host; each @Param string is the wire name of its field. Renaming a
 * Java parameter leaves the request unchanged, but editing an annotation string changes what the
 * server receives. The reply is typed as RequestSMSCodeResult.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.RequestSMSCodeResult;

/**
 * Sends an SMS code to the phone bound to the passport account (first step of changing it).
 */
public interface BindPhoneSMSCodeRequest {
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sixgame/phone/bound/sms")
    KwaiHttp.KwaiHttpDescriber<RequestSMSCodeResult> requestSMSCode(@Param("type") String type,
                                                                    @Param("sid") String sid,
                                                                    @Param("did") String did,
                                                                    @Param("passToken") String passToken,
                                                                    @Param("userId") String userId);
}
