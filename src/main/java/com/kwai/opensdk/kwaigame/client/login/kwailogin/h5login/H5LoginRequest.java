/*
 * Login request for the web login page. It carries the same scope, state and type keys as the app
 * request and adds the page URL under "extra_url". The URL is built when toBundle runs, from the
 * configured app id, the "code" response type, the state and the scope.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login;

import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.common.InternalRequest;

/**
 * The login request for the web login page: the same keys as the app request plus the OAuth page
 * URL ("extra_url") that KwaiH5LoginView loads.
 */
public class H5LoginRequest extends InternalRequest {
    /**
     * These key names must match the ones the receiving login view reads from the Bundle.
     */
    private static final String LOGIN_REQUEST_PROP_SCOPE = "kwai_request_scope";
    private static final String LOGIN_REQUEST_PROP_STATE = "kwai_state";
    private static final String LOGIN_REQUEST_PROP_TYPE = "kwai_request_type";
    private static final String EXTRA_URL = "extra_url";

    private final String scope;
    private final String state;
    private final String type;
    private final String command;

    public H5LoginRequest(String scope, String state, String type, String command) {
        this.scope = scope;
        this.state = state;
        this.type = type;
        this.command = command;
    }

    @Override
    public String getCommand() {
        // Same fallback as the app request: a null or empty command becomes "kwai.login".
        return TextUtils.isEmpty(command) ? "kwai.login" : command;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(LOGIN_REQUEST_PROP_SCOPE, scope);
        bundle.putString(LOGIN_REQUEST_PROP_STATE, state);
        bundle.putString(LOGIN_REQUEST_PROP_TYPE, type);
        // The app id here comes from CommonConfigManager, not KwaiAPIFactory, and the URL is
        // rebuilt on every toBundle call.
        bundle.putString(EXTRA_URL, Constant.getWebLoginUrl(CommonConfigManager.getAppId(),
                "code", state, scope, KwaiAPIFactory.getContext()));
    }
}
