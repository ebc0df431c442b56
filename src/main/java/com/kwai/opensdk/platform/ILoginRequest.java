/*
 * Each execute call receives its own scope and response object, so the plugin reports each login
 * to the response given with it.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;
import android.content.Context;

/**
 * A third-party login plugin (QQ, WeChat): starts its login and says whether its app is there.
 */
public interface ILoginRequest {
    boolean execute(Activity activity, String scope, ILoginResponse response);

    boolean appInstalled(Context context);
}
