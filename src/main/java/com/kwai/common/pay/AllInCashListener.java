/*
 * Single failure callback with a numeric code and a message.
 */
package com.kwai.common.pay;

/**
 * Told when a cash withdrawal could not start or failed.
 */
public interface AllInCashListener {

    void onCashFailure(int code, String msg);
}
