/*
 * Lifecycle task that sends SDK launch, init and login events to the report and log helpers. When
 * a crash reporting library's CrashReport class can be loaded, it also copies the SDK versions and
 * the game id into that library's user data by reflection.
 */
package com.kwai.common.internal.log;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.ReflectUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

public class LogTask extends TaskDespatchManager.Task {

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        SDKReport.report("allin_sdk_launch", null);
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        Flog.logCustom("APP_START", null);
        SDKReport.report("allin_sdk_init", null);
        // The class is looked up by name, so without the library the exception is caught and only
        // the user data step is skipped.
        try {
            Class<?> crClz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            ReflectUtil.callMethod(crClz, null, "putUserData", new Object[]{GlobalData.getContext(), "allinSdkVersion",
                    AllInSDKClient.getVersion()});
            ReflectUtil.callMethod(crClz, null, "putUserData", new Object[]{GlobalData.getContext(), "channelSdkVersion",
                    AllInSDKClient.getChannelSdkVersion()});
        } catch (Exception ignored) {

        }
    }

    /**
     * Flog.onLogin always runs; the game id user data follows only if the class loads.
     */
    @Override
    public void onLoginSuccess() {
        Flog.onLogin();
        try {
            Class<?> crClz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            ReflectUtil.callMethod(crClz, null, "putUserData", new Object[]{GlobalData.getContext(), "allinSdkGameId", AllInSDKClient.getGameId()});
        } catch (Exception ignored) {

        }
    }
}
