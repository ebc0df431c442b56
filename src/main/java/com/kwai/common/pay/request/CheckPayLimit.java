/*
 * Pay limit endpoint on the CASH host: POSTs app_id, game_id, money, currency_type, pay_type and
 * channel_id to /api/pay/limit and answers with CheckPayLimitResult. money is a string in fen, so
 * a 6 yuan purchase sends "600", the decimal text of PayModel's int price. The answer's isSuccess,
 * isUnCertificated and isAlert decide what the caller does next.
 */
package com.kwai.common.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.pay.model.CheckPayLimitResult;

public interface CheckPayLimit {
    /**
     * Asks whether the player may pay money (fen) in currency now (the minor pay limits).
     */
    @POST(host = KwaiHttpHost.CASH, path = "/api/pay/limit")
    KwaiHttp.KwaiHttpDescriber<CheckPayLimitResult> checkPayLimit(@Param("app_id") String appId,
                                                                  @Param("game_id") String gameId,
                                                                  @Param("money") String money,
                                                                  @Param("currency_type") String currencyType,
                                                                  @Param("pay_type") String payType,
                                                                  @Param("channel_id") String channel);
}
