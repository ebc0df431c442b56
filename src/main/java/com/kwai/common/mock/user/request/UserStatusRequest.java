/*
 * Declares a GET request to /game/user-status on the KwaiHttpHost.GAME host. The app_id and type
 * arguments are sent as request parameters, and gid is sent as a cookie. The call yields a
 * KwaiHttpDescriber typed to UserStatusBean, which holds the reply.
 */
package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.user.bean.UserStatusBean;

public interface UserStatusRequest {
    @GET(host = KwaiHttpHost.GAME, path = "/game/user-status")
    KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(@Param("app_id") String appId,
                                                                 @Param("type") String type,
                                                                 @Cookie("gid") String gid);
}
