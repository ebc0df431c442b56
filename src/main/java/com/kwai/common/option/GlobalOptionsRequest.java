/*
 * Options endpoint: GETs /game/options on the GAME host for one app_id and returns a
 * GlobalOptionBean describer for the caller to subscribe to.
 */
package com.kwai.common.option;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;

public interface GlobalOptionsRequest {
    /**
     * The global options (switches) of an app, the same document ConfigTask reads for the host app.
     */
    @GET(host = KwaiHttpHost.GAME, path = "/game/options")
    KwaiHttp.KwaiHttpDescriber<GlobalOptionBean> requestGlobalOptions(@Param("app_id") String appId);
}
