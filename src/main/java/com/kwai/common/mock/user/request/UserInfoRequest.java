/*
 * Profile endpoint: GETs /game/user_info on the GAME host with app_id, game_id and game_token and
 * parses the answer straight into the shared User type. MockUserModel.requestUserInfo calls it and
 * caches successful answers.
 */
package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.user.User;

public interface UserInfoRequest {
    /**
     * The profile (name, bound channels) of the player behind this game id and token.
     */
    @GET(host = KwaiHttpHost.GAME, path = "/game/user_info")
    KwaiHttp.KwaiHttpDescriber<User> requestUserInfo(@Param("app_id") String appId,
                                                     @Param("game_id") String gameId,
                                                     @Param("game_token") String gameToken);
}
