/*
 * On a main-process start, installs a listener on SafeLibraryLoader, asks it to load LIB_SECURITY
 * at LIB_VERSION, then sends three true/false strings as one report. The listener is the only
 * place the loaded flag turns false, whether the loader calls it or the catch block does for a
 * thrown error. The report goes out after every load attempt, failed or not.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.kuaishou.android.security.internal.loader.LoadListener;
import com.kuaishou.android.security.internal.loader.SafeLibraryLoader;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Once per start: loads the security library through the security loader and reports the running
 * environment (a debuggable build, an attached debugger, whether the library loaded) as the
 * security event. A build without the library goes on without it.
 */
public class SecurityTask extends TaskDespatchManager.Task {

    private static final String TAG = "SecurityTask";
    private static final String LIB_SECURITY = "security";
    private static final String LIB_VERSION = "4.4.2.138.d09f6851";

    @Override
    public void onAppStartMainProcess() {
        Context context = GlobalData.getContext();
        if (context == null) {
            return;
        }
        // A one-element array lets the anonymous listener change the value. It starts true, and
        // only a failure callback clears it.
        final boolean[] loaded = {true};
        LoadListener listener = new LoadListener() {
            @Override
            public void onLoad(String libName) {
                Flog.d(TAG, "load " + libName);
            }

            @Override
            public void onLoadFailed(String libName, Throwable error) {
                loaded[0] = false;
                Flog.e(TAG, "load " + libName + " failed: " + error);
            }
        };
        SafeLibraryLoader.setListener(listener);
        try {
            SafeLibraryLoader.loadLibrary(LIB_SECURITY, context, LIB_VERSION);
        } catch (Throwable e) {
            // A thrown error goes through the same callback, so a missing library is logged and
            // marks the flag false instead of stopping start-up.
            listener.onLoadFailed(LIB_SECURITY, e);
        }
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo counts as not debuggable; otherwise the FLAG_DEBUGGABLE bit
        // decides.
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        boolean debugger = Debug.isDebuggerConnected();
        Map<String, String> params = new HashMap<String, String>();
        params.put("debuggable", String.valueOf(debuggable));
        params.put("debugger_connected", String.valueOf(debugger));
        params.put("security_lib_loaded", String.valueOf(loaded[0]));
        SDKReport.report(SDKReport.ALLIN_SDK_SECURITY, params);
    }
}
