/*
 * Four application lifecycle callbacks, taking the same arguments as Application's
 * attachBaseContext, onCreate, onConfigurationChanged and onTerminate.
 */
package com.kwai.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle handed to plugins registered with KwaiGameSDK.addApplication.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Context context);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyTerminate();
}
