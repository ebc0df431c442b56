/*
 * Both callbacks name the carrier type, so one listener shared by several carriers can tell their
 * answers apart.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * The masked phone number a carrier's one-click login found, or why none was found (stage 0 = on
 * the device, 1 = at the carrier).
 */
public interface GetPhoneListener {
    void onSuccess(PWFreeType type, String phoneNum);

    void onError(PWFreeType type, int stage, int errorCode, String msg);
}
