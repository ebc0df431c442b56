/*
 * Pay limit answer whose codes are compared against KwaiGameCode.Server constants, not literals.
 * Callers test isSuccess first, then isUnCertificated, and otherwise show message, as an alert
 * when isAlert holds.
 */
package com.kwai.common.pay.model;

import com.kwai.common.KwaiGameCode;

/**
 * Whether the player may pay this amount now. result 1 allows it; 119 means real-name
 * registration comes first; otherwise message says why and isAlert asks to show it.
 */
public class CheckPayLimitResult {

    private int result;
    private String message;
    private boolean isAlert;

    public boolean isSuccess() {
        return result == KwaiGameCode.Server.SUCCESS;
    }

    public boolean isAlert() {
        return isAlert;
    }

    public boolean isUnCertificated() {
        return result == KwaiGameCode.Server.PAY_FAIL_NO_REAL_NAME;
    }

    public String getMessage() {
        return message;
    }
}
