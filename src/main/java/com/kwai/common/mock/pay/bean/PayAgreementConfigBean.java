/*
 * Agreement provider list answer; getConfig returns the parsed list itself, which is null when the
 * response has no config.
 */
package com.kwai.common.mock.pay.bean;

import java.util.List;

/**
 * The providers that support auto-renewal agreements; result 1 is success.
 */
public class PayAgreementConfigBean {

    private int result;
    private List<Integer> config;

    public boolean isSuccess() {
        return result == 1;
    }

    public List<Integer> getConfig() {
        return config;
    }
}
