/*
 * Receives provider codes as integers, the form PayAgreementConfigBean.getConfig lists them in.
 */
package com.kwai.common.pay;

import java.util.List;

/**
 * Told which pay providers support auto-renewal agreements.
 */
public interface AllInPaySupportProviderListener {

    void onHandlePaySupportProviders(List<Integer> providers);
}
