/*
 * Callback pair for the end of a gateway payment; both methods carry the provider and merchant id,
 * so a caller can tell which payment ended.
 */
package com.kwai.opensdk.allin.pay;

/**
 * Told how a gateway payment ended: the pay client reported success (to be checked with the
 * server), or a failure with one of the GatewayPayConstant codes.
 */
public interface IPayListener {

    void onCallPayClientSuccess(String provider, String merchantId);

    void onPayFailure(String errorCode, String errorMsg, String provider, String merchantId);
}
