/*
 * Holds the result of checking the SMS code for a new phone, with the user id returned alongside
 * the code and error message.
 */
package com.kwai.opensdk.bind.model;

public class VerifyNewPhoneSMSCodeResult {
    private int result;
    /**
     * Stays 0 unless set, so read it only after isSuccess is true.
     */
    private int userId;
    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }

    public int getResult() {
        return result;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Success is exactly code 1, matching the other result models in this package.
     */
    public boolean isSuccess(){
        return result == 1;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
