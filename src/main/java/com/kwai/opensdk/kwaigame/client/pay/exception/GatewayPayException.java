/*
 * A checked exception that wraps a gateway answer. Its message is the answer's code and message
 * joined by a space, or "gateway pay error" when the answer is null. getResponse can therefore
 * return null, and GatewayPayActivity handles that case.
 */
package com.kwai.opensdk.kwaigame.client.pay.exception;

import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

/**
 * Thrown when the pay gateway answers with a code other than SUCCESS; carries that answer.
 */
public class GatewayPayException extends Exception {

    private final GatewayPayResponse mResponse;

    public GatewayPayException(GatewayPayResponse response) {
        super(response == null ? "gateway pay error" : response.getErrorCode() + " " + response.getErrorMsg());
        mResponse = response;
    }

    public GatewayPayResponse getResponse() {
        return mResponse;
    }
}
