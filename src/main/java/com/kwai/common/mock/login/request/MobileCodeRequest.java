/*
 * SMS code endpoint for KwaiHttp: POSTs sid, type, countryCode and phone to /pass/sms/code on the
 * GAME host and is answered by MobileCodeRequestResultBean. SmsCodeLoginRequest takes the same
 * sid, countryCode and phone parameters, together with the smsCode.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;

public interface MobileCodeRequest {
    /**
     * Sends an SMS code to the phone for the service sid; type names the code's purpose (login).
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/sms/code")
    KwaiHttp.KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(@Param("sid") String sid,
                                                                           @Param("type") String type,
                                                                           @Param("countryCode") String countryCode,
                                                                           @Param("phone") String phone);
}
