/*
 * Logout endpoint for KwaiHttp: POSTs app_id, game_id and game_token to /game/logout on the GAME
 * host and returns a describer of LogoutBean, whose isSuccess reports result 1.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.LogoutBean;

public interface LoginOutRequest {
    /**
     * Ends the game session of this game id and token.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/logout")
    KwaiHttp.KwaiHttpDescriber<LogoutBean> logout(@Param("app_id") String appId,
                                                 @Param("game_id") String gameId,
                                                 @Param("game_token") String gameToken);
}
