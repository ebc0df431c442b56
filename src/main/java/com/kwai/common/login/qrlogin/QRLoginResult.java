/*
 * Has only getters; result stays 0, which is not success, unless the reply sets it.
 */
package com.kwai.common.login.qrlogin;

/**
 * The server's answer to a QR-code login (result 1 = the other device is logged in).
 */
public class QRLoginResult {
    private int result;
    private String error_msg;

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }
}
