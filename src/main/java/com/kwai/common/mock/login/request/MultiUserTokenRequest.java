/*
 * Account choice for a phone number that belongs to several accounts: POSTs the multiUserToken
 * from the SMS login and the chosen userId, along with sid, countryCode and phone, to
 * /pass/login/multi-user. It answers with a MobileTokenBean, the same type the SMS login returns.
 * The choices are the ones IKwaiMockLogin.showMultiUserSelect shows.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

public interface MultiUserTokenRequest {
    /**
     * Picks one of the accounts a phone number belongs to, with the token the SMS login gave.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/pass/login/multi-user")
    KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMultiUserToken(@Param("sid") String sid,
                                                                  @Param("countryCode") String countryCode,
                                                                  @Param("phone") String phone,
                                                                  @Param("multiUserToken") String multiUserToken,
                                                                  @Param("userId") String userId);
}
