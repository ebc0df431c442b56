/*
 * Declares the game-login endpoint for KwaiHttp, which builds a describer from the annotations.
 * Both overloads POST to /game/login on the GAME host and return a GameLoginBean. They differ only
 * in the credentials they send: a host game's id and token, or the auth code from a channel's
 * login page. Java picks the overload by argument count, so passing four strings sends game_id and
 * game_token, and passing three sends code.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface KwaiLoginRequest {
    /**
     * Game login with "pack_token_conv": exchanges the host game's game id and token for this
     * app's game token.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/login")
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> login(@Param("platform") String platform,
                                                   @Param("app_id") String appId,
                                                   @Param("game_id") String gameId,
                                                   @Param("game_token") String gameToken);

    /**
     * Game login on a channel: exchanges the auth code of its login page for this app's game
     * token.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/login")
    KwaiHttp.KwaiHttpDescriber<GameLoginBean> login(@Param("platform") String platform,
                                                   @Param("app_id") String appId,
                                                   @Param("code") String code);
}
