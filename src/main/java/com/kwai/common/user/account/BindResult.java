/*
 * Mutable result bean for a bind or unbind call: a numeric code, a message and the UserType.Login
 * channel it concerned.
 */
package com.kwai.common.user.account;

import com.kwai.common.user.UserType;

/**
 * Outcome of binding or unbinding an account: 0 is success.
 */
public class BindResult {

    /**
     * An int field defaults to 0, which the class comment calls success, so a BindResult whose
     * code was never set reads as success.
     */
    private int resultCode;
    private String message;
    private UserType.Login channel;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserType.Login getChannel() {
        return channel;
    }

    public void setChannel(UserType.Login channel) {
        this.channel = channel;
    }
}
