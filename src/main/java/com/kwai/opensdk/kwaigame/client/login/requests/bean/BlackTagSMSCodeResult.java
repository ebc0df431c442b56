/*
 * Holds the response of the SMS code request. Gson binds error_msg, isNewUser and result by their
 * field names, since none are annotated, and only result 1 counts as success.
 */
package com.kwai.opensdk.kwaigame.client.login.requests.bean;

public class BlackTagSMSCodeResult {
    /**
     * error information.
     */
    private String error_msg;
    /**
     * 是否新用户
     */
    private boolean isNewUser;
    /**
     * status code.
     */
    private int result;

    /**
     * With no result key the int stays 0, which gives false.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isIsNewUser() {
        return isNewUser;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
