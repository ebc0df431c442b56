/*
 * Unbind reply whose field names follow the server's keys.
 */
package com.kwai.opensdk.bind.model;

/**
 * The server's answer to unbinding a channel from the game account (result 1 = unbound).
 */
public class UnBindRequestResult {
    private int result;
    private String error_msg;

    /**
     * A result missing from the reply stays 0 and reads as failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return error_msg;
    }
}
