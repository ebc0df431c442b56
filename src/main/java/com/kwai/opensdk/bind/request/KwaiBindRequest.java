/*
 * Declares the bind POST to the game host. @Param strings are the wire names, so the Java
 * parameter channel is sent as "platform". The reply is typed as BindRequestResult.
 */
package com.kwai.opensdk.bind.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.bind.model.BindRequestResult;

import java.util.Map;

/**
 * Binds a channel account (auth code or service token) to the game account; the reply lists the
 * accounts bound now.
 */
public interface KwaiBindRequest {
    /**
     * The extras map is handed to KwaiHttp as one parameter; how its entries are encoded is up to
     * KwaiHttp.
     */
    @POST(host = KwaiHttpHost.GAME, path = "/game/account/bind")
    KwaiHttp.KwaiHttpDescriber<BindRequestResult> requestBind(@Param("platform") String channel,
                                                              @Param("app_id") String appId,
                                                              @Param("game_id") String gameId,
                                                              @Param("game_token") String gameToken,
                                                              @Param("code") String code,
                                                              @Param("service_token") String serviceToken,
                                                              @Param("extras") Map<String, String> extras);
}
