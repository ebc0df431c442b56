/*
 * Callback interface through which a QR-code scan login reports one result code and a message.
 */
package com.kwai.common.user;

/**
 * Result of a QR-code scan login.
 */
public interface AllinScanQRCodeListener {

    void onResult(int code, String msg);
}
