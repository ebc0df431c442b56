/*
 * Logout answer read from the response; isSuccess compares result with 1, and error_msg is only
 * read, never set here.
 */
package com.kwai.common.mock.login.bean;

/**
 * Answer to a logout; result 1 is success.
 */
public class LogoutBean {

    private int result;
    private String error_msg;

    public boolean isSuccess() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }
}
