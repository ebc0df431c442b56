/*
 * execute maps the type text to a login type and checks that the platform is supported for the
 * activity. It then wraps the type and activity in a ThirdLoginRequest and runs it through
 * PlatformManager, returning that call's boolean. The callbacks passed there do nothing, so this
 * class never reacts to the login's answer.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;

/**
 * Binds a third-party account ("qq" or "wechat") to the game account: it runs that platform's
 * login, whose answer (channel and auth code) reaches the current login handler, which asks the
 * server to bind. Without the platform's plugin nothing starts.
 */
public class ThirdBindRequest {
    private static final String TAG = "ThirdBindRequest";
    private final String type;
    private final IBindResponse response;

    public ThirdBindRequest(String type, IBindResponse response) {
        this.type = type;
        this.response = response;
    }

    public boolean execute(Activity activity) {
        // Only the exact lowercase texts "qq" and "wechat" match; any other type, null included,
        // gives null and the bind is refused.
        KwaiLoginType loginType = "qq".equals(type) ? KwaiLoginType.QQ
                : ("wechat".equals(type) ? KwaiLoginType.WEIXIN : null);
        // The null type is checked first, so isSupport never receives null; a null activity is
        // also refused before the manager is asked.
        if (loginType == null || activity == null
                || !PlatformManager.getInstance().isSupport(loginType, activity)) {
            Log.e(TAG, "bind " + type + " is not supported");
            return false;
        }
        ThirdLoginRequest request = new ThirdLoginRequest(loginType);
        // The request carries the activity to the manager, since the constructor takes only the
        // type.
        request.setActivity(activity);
        return PlatformManager.getInstance().execute(request, new ILoginResponse() {
            @Override
            public void onCancel(String channel) {
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
            }

            @Override
            public void onSuccess(String action, Bundle data) {
            }
        });
    }
}
