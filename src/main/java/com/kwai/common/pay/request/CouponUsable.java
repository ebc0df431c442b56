/*
 * Declares a GET on the cash host that lists the coupons usable for one product at one price. It
 * sends app_id, product_id and price, and the answer is typed as CouponUsableResult.
 */
package com.kwai.common.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.pay.model.CouponUsableResult;

public interface CouponUsable {
    /**
     * The player's coupons usable on this product at this price (fen).
     */
    @GET(host = KwaiHttpHost.CASH, path = "/api/coupon/usable")
    KwaiHttp.KwaiHttpDescriber<CouponUsableResult> couponOrderUsable(@Param("app_id") String appId,
                                                                     @Param("product_id") String productId,
                                                                     @Param("price") int price);
}
