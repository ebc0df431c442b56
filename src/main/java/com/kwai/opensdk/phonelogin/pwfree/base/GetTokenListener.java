/*
 * Unlike the phone lookup, a token error carries no stage, only the carrier type, code and
 * message.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * The carrier's one-click login token, or the error that stopped it.
 */
public interface GetTokenListener {
    void onSuccess(PWFreeType type, PWAuthInfo authInfo);

    void onError(PWFreeType type, int errorCode, String msg);
}
