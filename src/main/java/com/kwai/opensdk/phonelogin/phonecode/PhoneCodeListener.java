/*
 * Success carries nothing; a failure carries an error code and message.
 */
package com.kwai.opensdk.phonelogin.phonecode;

/**
 * The answer to sending an SMS code to a phone.
 */
public interface PhoneCodeListener {
    void onSendSuccess();

    void onSendFailure(int errCode, String errMsg);
}
