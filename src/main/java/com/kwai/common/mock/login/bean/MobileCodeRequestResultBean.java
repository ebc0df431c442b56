/*
 * SMS code request answer; only isSuccess and error_msg are exposed, while the raw result stays
 * private.
 */
package com.kwai.common.mock.login.bean;

/**
 * Answer to asking for an SMS code; result 1 means the code was sent.
 */
public class MobileCodeRequestResultBean {

    private int result;
    private String error_msg;

    public boolean isSuccess() {
        return result == 1;
    }

    public String getError_msg() {
        return error_msg;
    }
}
