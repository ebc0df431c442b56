/*
 * Each feature plugin reports whether it is running and receives two start-up hooks.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Application;

/**
 * A feature plugin (ads) hooked into Application.onCreate and SDK init.
 */
public interface IPlugin {

    boolean isRuning();

    void onAppCreate(Application application);

    void onInitWithActivity();
}
