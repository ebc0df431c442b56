/*
 * Token refresh endpoint: POSTs app_id, game_id and refresh_token to /game/refresh-token on the
 * GAME host. It returns GameLoginBean, the same answer type /game/login returns, so one handler
 * can read both.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface RefreshTokenRequest {
    /**
     * A fresh game token (and sign) for the logged-in game id.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/refresh-token")
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> refreshToken(@Param("app_id") String appId,
                                                          @Param("game_id") String gameId,
                                                          @Param("refresh_token") String refreshToken);
}
