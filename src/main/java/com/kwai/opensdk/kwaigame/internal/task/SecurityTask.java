package com.kwai.opensdk.kwaigame.internal.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.report.SDKReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the running environment once per start (a debuggable build, an attached debugger) and
 * reports it as the security event.
 */
public class SecurityTask extends TaskDespatchManager.Task {

    @Override
    public void onAppStartMainProcess() {
        Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean debugger = Debug.isDebuggerConnected();
        Map<String, String> params = new HashMap<String, String>();
        params.put("debuggable", String.valueOf(debuggable));
        params.put("debugger_connected", String.valueOf(debugger));
        SDKReport.report(SDKReport.ALLIN_SDK_SECURITY, params);
    }
}
