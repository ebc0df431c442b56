/*
 * Describes one POST to the game host's QR login path with four parameters named by @Param.
 * KwaiHttp.create builds the implementation, and subscribing to the returned describer delivers a
 * QRLoginResult.
 */
package com.kwai.common.login.qrlogin;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;

/**
 * Confirms a QR-code login: the account logged in here (game id and token) logs in the device
 * that shows the QR code (its qr token).
 */
public interface QRLoginRequest {
    @POST(host = KwaiHttpHost.GAME, path = "/game/qrcode/login")
    KwaiHttp.KwaiHttpDescriber<QRLoginResult> qrLogin(@Param("app_id") String appId,
                                                      @Param("qr_token") String qrToken,
                                                      @Param("game_id") String gameId,
                                                      @Param("game_token") String gameToken);
}
