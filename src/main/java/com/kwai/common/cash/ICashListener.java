/*
 * Three outcome callbacks: success carries the channel, failure a code and message, and cancel
 * only a message.
 */
package com.kwai.common.cash;

/**
 * Told how a cash withdrawal page ended.
 */
public interface ICashListener {

    void onWithdrawSuccess(String channel);

    void onWithdrawFailure(int errorCode, String errorMsg);

    void onWithdrawCancel(String msg);
}
