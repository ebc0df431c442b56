/*
 * Implementations are set up through init with an activity and carrier parameters. getPhoneInfo
 * and getToken then answer through their listeners, and release ends the use. getType tells which
 * carrier an implementation serves.
 */
package com.kwai.opensdk.phonelogin.pwfree.base;

import android.app.Activity;

import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;

/**
 * One carrier's one-click (password-free) login: set up with the SDK's carrier parameters, it
 * finds the SIM's masked number and gets a login token the server exchanges for the phone.
 */
public interface BasePWFree {
    void init(Activity activity, PWFreeParam param);

    PWFreeType getType();

    PWFreeParam getParam();

    void getPhoneInfo(GetPhoneListener listener);

    void getToken(GetTokenListener listener);

    void release();
}
