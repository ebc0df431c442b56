/*
 * Two public fields; mOrder stays null until it is assigned.
 */
package com.kwai.common.pay.model;

/**
 * A signed order and the provider (alipay, wechat, ...) chosen to pay it.
 */
public class PayParams {
    public PayOrder mOrder;
    public String mProvider;
}
