/*
 * Holds a login type fixed at construction and an activity set afterwards; getActivity returns
 * null until setActivity is called.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;

import com.kwai.opensdk.allin.login.KwaiLoginType;

/**
 * A login through a third-party plugin (QQ or WeChat) from the given activity.
 */
public class ThirdLoginRequest {
    private static final String QQ_SCOPE = "get_simple_userinfo";
    private static final String WX_SCOPE = "snsapi_userinfo";

    private final KwaiLoginType loginType;
    private Activity activity;

    public ThirdLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getScope() {
        // Any type other than QQ gets WX_SCOPE, including a type outside the two platforms.
        return loginType == KwaiLoginType.QQ ? QQ_SCOPE : WX_SCOPE;
    }
}
