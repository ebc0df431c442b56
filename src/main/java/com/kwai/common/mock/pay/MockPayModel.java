/*
 * Wraps the pay gateway calls on the CASH host behind one shared instance. Each public method
 * creates a GatewayRequest proxy through KwaiHttp and returns its describer without subscribing,
 * so the request runs only once the caller subscribes. Nothing is kept between calls.
 * requestPayConfig and requestPrepay send only what the caller passes. The agreement calls add the
 * app id from CommonConfig, and apply also adds the game id from KwaiUserDispatcher; both are read
 * at the moment of the call.
 */
package com.kwai.common.mock.pay;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.GET;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * The mock channel's calls to the pay gateway: merchant configuration, prepay of a signed order,
 * and auto-renewal agreements. Each answers through the describer it returns.
 */
public class MockPayModel {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking; the class has no
     * other fields.
     */
    private static final MockPayModel INSTANCE = new MockPayModel();

    /**
     * Private, so INSTANCE stays the only object.
     */
    private MockPayModel() {
    }

    public static MockPayModel getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the providers this merchant offers; the caller subscribes and checks
     * GatewayPayConfigBean.isSuccess, which means result is 1.
     */
    public KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestPayConfig(String merchantId) {
        return KwaiHttp.ins().create(GatewayRequest.class).payConfig(merchantId);
    }

    /**
     * Prepares the payment of a signed order with the provider (channel) and method (h5, app).
     */
    public KwaiHttp.KwaiHttpDescriber<PrepayBean> requestPrepay(String channel, String method, String merchantId,
                                                                String timestamp, String version, String format,
                                                                String sign, String bizContent) {
        // Arguments pass straight through in the same order; channel becomes the provider field
        // and method becomes payment_method. sign is sent as given, and nothing here computes or
        // checks it.
        return KwaiHttp.ins().create(GatewayRequest.class)
                .prepay(channel, method, merchantId, timestamp, version, format, sign, bizContent);
    }

    /**
     * Applies for an auto-renewal agreement. provider is an int code here, matching the
     * List<Integer> that requestAgreement returns, unlike the provider string that prepay sends.
     */
    public KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(String channel, int provider,
                                                                                      String productId, String productName,
                                                                                      int days, int price, int firstPrice,
                                                                                      String roleId, String roleName,
                                                                                      String serverId, String serverName,
                                                                                      String userIp, String notifyUrl,
                                                                                      String extension, String sign) {
        // appId and gameId are read at call time and placed before the caller's values, and
        // channel is sent as channel_id. Whatever KwaiUserDispatcher returns for the game id,
        // including null, is sent as it is.
        return KwaiHttp.ins().create(GatewayRequest.class)
                .agreementApply(CommonConfig.getInstance().getAppId(), KwaiUserDispatcher.getInstance().getGameId(),
                        channel, provider, productId, productName, days, price, firstPrice, roleId, roleName,
                        serverId, serverName, userIp, notifyUrl, extension, sign);
    }

    /**
     * Lists the provider codes that support agreements for this app; only app_id is sent.
     */
    public KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestAgreement() {
        return KwaiHttp.ins().create(GatewayRequest.class).agreementConfig(CommonConfig.getInstance().getAppId());
    }

    /**
     * Package-private endpoint declarations that KwaiHttp turns into calls; all of them target the
     * CASH host, while the login requests use GAME.
     */
    interface GatewayRequest {

        /**
         * GET with merchant_id only; the answer is parsed into GatewayPayConfigBean.
         */
        @GET(host = KwaiHttpHost.CASH, path = "/pay/trade/config")
        KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> payConfig(@Param("merchant_id") String merchantId);

        /**
         * Carries the signed-order fields PayOrder holds (biz content, merchant, timestamp, sign,
         * version, format), plus provider and payment_method, all as strings.
         */
        @POST(host = KwaiHttpHost.CASH, path = "/pay/trade/prepay/h5")
        KwaiHttp.KwaiHttpDescriber<PrepayBean> prepay(@Param("provider") String provider,
                                                      @Param("payment_method") String method,
                                                      @Param("merchant_id") String merchantId,
                                                      @Param("timestamp") String timestamp,
                                                      @Param("version") String version,
                                                      @Param("format") String format,
                                                      @Param("sign") String sign,
                                                      @Param("biz_content") String bizContent);

        /**
         * Seventeen parameters whose positions decide which argument of agreementApply lands in
         * which field. Most of them are Strings or ints, so reordering the call in
         * requestPayAgreementApply would still compile but would send values under the wrong
         * names.
         */
        @POST(host = KwaiHttpHost.CASH, path = "/api/agreement/apply")
        KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> agreementApply(@Param("app_id") String appId,
                                                                         @Param("game_id") String gameId,
                                                                         @Param("channel_id") String channel,
                                                                         @Param("provider") int provider,
                                                                         @Param("product_id") String productId,
                                                                         @Param("product_name") String productName,
                                                                         @Param("days") int days,
                                                                         @Param("price") int price,
                                                                         @Param("first_price") int firstPrice,
                                                                         @Param("role_id") String roleId,
                                                                         @Param("role_name") String roleName,
                                                                         @Param("server_id") String serverId,
                                                                         @Param("server_name") String serverName,
                                                                         @Param("user_ip") String userIp,
                                                                         @Param("notify_url") String notifyUrl,
                                                                         @Param("extension") String extension,
                                                                         @Param("sign") String sign);

        /**
         * GET with app_id only; the answer is PayAgreementConfigBean.
         */
        @GET(host = KwaiHttpHost.CASH, path = "/api/agreement/config")
        KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> agreementConfig(@Param("app_id") String appId);
    }
}
