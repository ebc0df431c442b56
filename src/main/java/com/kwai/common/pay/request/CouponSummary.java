/*
 * Declares a GET on the cash host that asks for the count and total value of unused coupons in one
 * app. Only app_id is sent, and the answer is typed as CouponSummaryResult.
 */
package com.kwai.common.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.pay.model.CouponSummaryResult;

public interface CouponSummary {
    /**
     * Count and total value of the player's unused coupons for the app.
     */
    @GET(host = KwaiHttpHost.CASH, path = "/api/coupon/summary")
    KwaiHttp.KwaiHttpDescriber<CouponSummaryResult> couponSummary(@Param("app_id") String appId);
}
