/*
 * OAuth login request sent to the partner app. It holds scope, state and type and writes them into
 * a Bundle after the base request's own fields. getCommand names the command the partner app
 * answers with.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin;

import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.opensdk.common.InternalRequest;

/**
 * The OAuth login request handed to the partner app: scope, state and type under the same keys
 * as the bind request, and the command it answers with ("kwai.login" unless given).
 */
public class LoginRequest extends InternalRequest {
    /**
     * Key names are the ones the receiving side reads, so changing them breaks the handoff.
     */
    private static final String LOGIN_REQUEST_PROP_SCOPE = "kwai_request_scope";
    private static final String LOGIN_REQUEST_PROP_STATE = "kwai_state";
    private static final String LOGIN_REQUEST_PROP_TYPE = "kwai_request_type";

    private final String scope;
    private final String state;
    private final String type;
    private final String command;

    public LoginRequest(String scope, String state, String type, String command) {
        this.scope = scope;
        this.state = state;
        this.type = type;
        this.command = command;
    }

    @Override
    public String getCommand() {
        // A null or empty command falls back to "kwai.login".
        return TextUtils.isEmpty(command) ? "kwai.login" : command;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // The base fields go in first, so the three login keys written after them win if any key
        // name clashes.
        super.toBundle(bundle);
        bundle.putString(LOGIN_REQUEST_PROP_SCOPE, scope);
        bundle.putString(LOGIN_REQUEST_PROP_STATE, state);
        bundle.putString(LOGIN_REQUEST_PROP_TYPE, type);
    }
}
