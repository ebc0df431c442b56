/*
 * Login ways, each with a fixed statistics code string.
 */
package com.kwai.opensdk.allin.login;

/**
 * Every way a user can log in. value() is the login-type code the statistics report
 * ("1" partner app, "2" visitor, "3" phone, "4" web page, "5" WeChat, "6" QQ, "7" one-click,
 * "8" QR code; "" for the token refresh, which is no login way of its own).
 */
public enum KwaiLoginType {
    APP("1"),
    H5("4"),
    PHONE("3"),
    PHONE_QUICK("7"),
    /**
     * Codes repeat: BLACK_TAG shares "3" with PHONE, BLACK_TAG_QUICK_LOGIN shares "7" with
     * PHONE_QUICK, and STAND_ALONE shares "2" with VISITOR, so value() cannot be mapped back to
     * one constant.
     */
    BLACK_TAG("3"),
    BLACK_TAG_QUICK_LOGIN("7"),
    VISITOR("2"),
    STAND_ALONE("2"),
    QQ("6"),
    WEIXIN("5"),
    QRCODE("8"),
    REFRESH("");

    private final String value;

    KwaiLoginType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
