/*
 * Declares the unbind POST to the game host, with @Param strings as the wire names.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.UnBindRequestResult;

/**
 * Unbinds a channel account from the game account.
 */
public interface KwaiUnBindRequest {
    /**
     * Sends only the channel and the game identity. The reply is read as UnBindRequestResult,
     * where result 1 means unbound.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/account/unbind")
    KwaiHttp.KwaiHttpDescriber<UnBindRequestResult> unBindRequest(@Param("platform") String channel,
                                                                  @Param("app_id") String appId,
                                                                  @Param("game_id") String gameId,
                                                                  @Param("game_token") String gameToken);
}
