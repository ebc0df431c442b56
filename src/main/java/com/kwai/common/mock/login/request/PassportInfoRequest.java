/*
 * Passport lookup for KwaiHttp and the only GET among the login endpoints: sends game_id,
 * refresh_token, app_id and uid to /game/passport-info on the GAME host. Its PassportInfoBean
 * carries the service token, sid and passport uid when result is 1.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.PassportInfoBean;

public interface PassportInfoRequest {
    /**
     * The passport session behind a game login.
     */
    @GET(host = KwaiHttpHost.GAME, path = "/game/passport-info")
    KwaiHttp.KwaiHttpDescriber<PassportInfoBean> requestPassportInfo(@Param("game_id") String gameId,
                                                                  @Param("refresh_token") String refreshToken,
                                                                  @Param("app_id") String appId,
                                                                  @Param("uid") String uid);
}
