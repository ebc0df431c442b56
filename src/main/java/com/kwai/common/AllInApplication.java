/*
 * Passes application lifecycle events to AllInSDKClient. In the KDfp assist process it skips the
 * attach and create setup, while configuration changes and termination are always forwarded.
 */
package com.kwai.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.kuaishou.dfp.KDfp;
import com.kwai.opensdk.allin.client.AllInSDKClient;

public class AllInApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super runs first so that the base context exists before the process check. An assist
        // process returns without initializing the SDK.
        if (KDfp.isDfpAssistProcess(this)) {
            return;
        }
        AllInSDKClient.onAppAttachBaseContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllInSDKClient.onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the same process guard as attachBaseContext, so the SDK is created only in
        // processes where it was attached.
        if (KDfp.isDfpAssistProcess(this)) {
            return;
        }
        AllInSDKClient.onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AllInSDKClient.onAppTerminate();
    }
}
