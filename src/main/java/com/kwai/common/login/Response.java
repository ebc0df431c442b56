/*
 * Mutable base for the response classes. errorCode defaults to 0, and the subclasses' isSuccess
 * checks treat that as failure, since only 1 is success.
 */
package com.kwai.common.login;

/**
 * Base of the answers a login page or the partner app hands back: an error code and message.
 */
public class Response {
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
