/*
 * Reads every field once in the constructor and offers no setters for them, so only the error code
 * and message inherited from Response can change later. The error code and message keys are the
 * same strings GameLoginResponse uses.
 */
package com.kwai.common.login;

import android.os.Bundle;

/**
 * The partner app's OAuth answer ("kwai.login" / "kwai.internal.game.bind"), read from the
 * extras of the intent it sends back: an auth code and state on success (error code 1), or an
 * error code and message.
 */
public class LoginResponse extends Response {
    public static final String KEY_ERROR_CODE = "kwai_response_error_code";
    public static final String KEY_ERROR_MSG = "kwai_response_error_msg";
    public static final String KEY_CODE = "kwai_response_code";
    public static final String KEY_STATE = "kwai_state";
    public static final String KEY_OPEN_STOKEN = "kwai_response_open_stoken";
    public static final String KEY_OPEN_SECRET = "kwai_response_open_secret";

    private String code;
    private String state;
    private String openSToken;
    private String openSecret;

    public LoginResponse(Bundle bundle) {
        // A null bundle leaves the error code at 0, so isSuccess is false, and every string stays
        // null.
        if (bundle != null) {
            setErrorCode(bundle.getInt(KEY_ERROR_CODE, 0));
            setErrorMsg(bundle.getString(KEY_ERROR_MSG));
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
            openSToken = bundle.getString(KEY_OPEN_STOKEN);
            openSecret = bundle.getString(KEY_OPEN_SECRET);
        }
    }

    /**
     * Only 1 is success; 0, whether missing or defaulted, is a failure.
     */
    public boolean isSuccess() {
        return getErrorCode() == 1;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public String getOpenSToken() {
        return openSToken;
    }

    public String getOpenSecret() {
        return openSecret;
    }
}
