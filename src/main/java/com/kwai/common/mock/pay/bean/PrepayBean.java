/*
 * Prepay answer from MockPayModel.requestPrepay; it is read-only, and callers use referer and
 * provider_config once isSuccess holds, that is, when result is 1.
 */
package com.kwai.common.mock.pay.bean;

/**
 * A prepared payment: the form the provider's page is posted with (provider_config) and the
 * referer it expects; result 1 is success.
 */
public class PrepayBean {

    private int result;
    private String referer;
    private String provider_config;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getReferer() {
        return referer;
    }

    public String getProvider_config() {
        return provider_config;
    }
}
