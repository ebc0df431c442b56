/*
 * Merchant configuration answer read from the gateway; isSuccess, true when result equals 1, is
 * its only accessor.
 */
package com.kwai.common.mock.pay.bean;

/**
 * The pay gateway's configuration for a merchant: which providers it offers; result 1 is success.
 */
public class GatewayPayConfigBean {

    private int result;
    /** The providers offered, a JSON object sent as a string. */
    private String provider_config;

    public boolean isSuccess() {
        return result == 1;
    }
}
