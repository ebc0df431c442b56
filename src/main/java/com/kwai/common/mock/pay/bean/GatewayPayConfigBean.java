package com.kwai.common.mock.pay.bean;

import java.util.Map;

/**
 * The pay gateway's configuration for a merchant: which providers it offers; result 1 is success.
 */
public class GatewayPayConfigBean {

    private int result;
    private Map<String, String> provider_config;

    public boolean isSuccess() {
        return result == 1;
    }
}
