/*
 * Phone login endpoint: POSTs sid, countryCode, phone, the SMS code and createId to
 * /pass/login/sms on the GAME host. createId is declared as a String, so the flag is sent as the
 * text "true" rather than as a boolean. It returns a MobileTokenBean, the same type
 * MultiUserTokenRequest returns when the number has several accounts.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

public interface SmsCodeLoginRequest {
    /**
     * Logs in with phone and SMS code; createId "true" creates the account when it is new.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/login/sms")
    KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMobileToken(@Param("sid") String sid,
                                                               @Param("countryCode") String countryCode,
                                                               @Param("phone") String phone,
                                                               @Param("smsCode") String smsCode,
                                                               @Param("createId") String createId);
}
