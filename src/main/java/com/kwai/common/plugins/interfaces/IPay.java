/*
 * Plugin contract for paying a PayModel. It can be asked by method name which calls it supports,
 * and it supplies extra order values.
 */
package com.kwai.common.plugins.interfaces;

import com.kwai.common.pay.model.PayModel;

import java.util.Map;

public interface IPay {

    void pay(PayModel payModel);

    boolean isMethodSupport(String methodName);

    /**
     * Extra values sent with the order, or null.
     */
    Map<String, String> getExtraData();
}
