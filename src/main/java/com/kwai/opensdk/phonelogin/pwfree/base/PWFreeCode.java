/*
 * Example: code 1022 with "timeout" gives "timeout(1022)"; a null or empty description gives
 * "(1022)".
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import android.text.TextUtils;

/**
 * Turns a carrier's result code and description into the message shown to the user.
 */
public class PWFreeCode {
    private PWFreeCode() {
    }

    public static String toErrorMsg(int code, String desc) {
        return TextUtils.isEmpty(desc) ? "(" + code + ")" : desc + "(" + code + ")";
    }
}
