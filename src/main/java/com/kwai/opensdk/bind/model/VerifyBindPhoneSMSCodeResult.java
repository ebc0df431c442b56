/*
 * Holds the result code and error message from checking the SMS code sent to the bound phone.
 */
package com.kwai.opensdk.bind.model;

public class VerifyBindPhoneSMSCodeResult {
    private int result;
    private String error_msg;

    public String getError_msg() {
        return error_msg;
    }

    public int getResult() {
        return result;
    }

    /**
     * Only 1 means the code was accepted; every other value, including unset 0, is a failure.
     */
    public boolean isSuccess() {
        return result == 1;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
