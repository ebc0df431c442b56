/*
 * @SerializedName maps the JSON key agreement_info onto the camel-case field so that Gson fills
 * it; result already matches its key.
 */
package com.kwai.common.mock.pay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An auto-renewal agreement to sign: agreementInfo is the link that opens the provider's signing
 * page; result 1 is success.
 */
public class PayAgreementApplyBean {

    private int result;
    @SerializedName("agreement_info")
    private String agreementInfo;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getAgreementInfo() {
        return agreementInfo;
    }
}
