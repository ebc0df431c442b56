/*
 * Two independent mappings, one for numeric login and bind codes and one for text pay codes. Each
 * is paired with a message builder that prefers the channel's own message and falls back to a text
 * chosen by the mapped code.
 */
package com.kwai.sdk;

import android.text.TextUtils;

/**
 * Turns the channel's error codes into the codes the game is told. Login and bind: cancel by user
 * (1002, 1014) becomes 2007, no network (1013) 1000, no usable activity (1001) 1005, partner app
 * missing (1003) 1004 "not supported"; others pass through. Pay client codes (text): CANCEL
 * becomes 2007, NOT LOGIN 2004, a number passes through, anything else 3001 (pay failed).
 */
public class ErrorCodeUtils {

    public static final int CODE_CANCEL = 2007;
    public static final int CODE_NETWORK = 1000;
    public static final int CODE_ACTIVITY = 1005;
    public static final int CODE_NOT_SUPPORT = 1004;
    public static final int CODE_NOT_LOGIN = 2004;
    public static final int CODE_PAY_FAIL = 3001;

    public static int toAllInErrorCode(int errorCode) {
        switch (errorCode) {
            case 1002:
            case 1014:
                return CODE_CANCEL;
            case 1013:
                return CODE_NETWORK;
            case 1001:
                return CODE_ACTIVITY;
            case 1003:
                return CODE_NOT_SUPPORT;
            default:
                // Example: 1002 gives 2007, while 4000 is returned unchanged.
                return errorCode;
        }
    }

    /**
     * The channel's message when it has one, else a text for the code.
     */
    public static String toAllInMsg(int errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        // Example: (1013, null) maps to 1000 and gives "net work error"; (4000, "") gives "error
        // 4000", quoting the original code.
        switch (toAllInErrorCode(errorCode)) {
            case CODE_CANCEL:
                return "cancel by user";
            case CODE_NETWORK:
                return "net work error";
            case CODE_ACTIVITY:
                return "activity is error";
            case CODE_NOT_SUPPORT:
                return "This method does not support";
            default:
                return "error " + errorCode;
        }
    }

    public static String toAllInMsg(String errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        // The mapped code picks the text, but the fallback quotes the original: ("BAD", null)
        // gives "pay fail: BAD", while ("2007", null) parses to CODE_CANCEL and gives "cancel by
        // user".
        int code = toAllInPayErrorCode(errorCode);
        if (code == CODE_CANCEL) {
            return "cancel by user";
        }
        if (code == CODE_NOT_LOGIN) {
            return "not login";
        }
        return "pay fail: " + errorCode;
    }

    public static int toAllInPayErrorCode(String errorCode) {
        // Matches are exact and case-sensitive: "cancel" falls through to the number check and
        // ends as 3001.
        if ("CANCEL".equals(errorCode)) {
            return CODE_CANCEL;
        }
        if ("NOT LOGIN".equals(errorCode)) {
            return CODE_NOT_LOGIN;
        }
        // trim lets " 42 " parse to 42; null, empty or non-numeric text all end at CODE_PAY_FAIL.
        if (!TextUtils.isEmpty(errorCode)) {
            try {
                return Integer.parseInt(errorCode.trim());
            } catch (NumberFormatException ignored) {
                // a text code other than the ones above
            }
        }
        return CODE_PAY_FAIL;
    }
}
