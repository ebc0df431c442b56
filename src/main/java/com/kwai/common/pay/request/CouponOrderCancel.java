/*
 * Declares the POST on the cash host that releases the coupon held by an unpaid order. It sends
 * app_id and order_id as parameters, and the method returns a KwaiHttp describer typed to
 * CouponCancelResult instead of a result directly.
 */
package com.kwai.common.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.pay.model.CouponCancelResult;

public interface CouponOrderCancel {
    /**
     * Gives back the coupon an unpaid order holds.
     */
    @POST(host = KwaiHttpHost.CASH, path = "/api/coupon/cancel")
    KwaiHttp.KwaiHttpDescriber<CouponCancelResult> cancelCouponOrder(@Param("app_id") String appId,
                                                                     @Param("order_id") String orderId);
}
