/*
 * Reads an H5 login result from an Intent: the "result" string extra is parsed as a URI, and its
 * code, STATE and error_msg query parameters fill the response.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.login.Response;

public class H5LoginResponse extends Response {
    private static final String LOGIN_RESPONSE_PROP_CODE = "code";
    private static final String LOGIN_RESPONSE_PROP_STATE = "STATE";
    private String code;
    private String state;

    public H5LoginResponse(Intent data) {
        if (data != null) {
            String resultString = data.getStringExtra("result");
            if (!TextUtils.isEmpty(resultString)) {
                Uri uri = Uri.parse(resultString);
                this.code = uri.getQueryParameter("code");
                this.state = uri.getQueryParameter("STATE");
                setErrorMsg(uri.getQueryParameter("error_msg"));
            }
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getState() {
        return this.state;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(String state) {
        this.state = state;
    }
}
