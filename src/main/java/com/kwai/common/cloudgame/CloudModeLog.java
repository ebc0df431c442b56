/*
 * Package-private logger with a static switch. The Flog line is written before the switch is
 * checked, so disabling it only stops the toasts.
 */
package com.kwai.common.cloudgame;

import android.widget.Toast;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;

/**
 * Cloud-mode log: always to the SDK log, and also on screen as a toast while the launch data
 * asked for visual logs.
 */
class CloudModeLog {
    private static volatile boolean sEnable;

    static void setEnable(boolean enable) {
        sEnable = enable;
    }

    static void visualLog(final String message) {
        Flog.d(CloudRunMode.TAG, message);
        // The context is checked here and read again on the UI thread. The toast is posted through
        // ThreadUtil.executeUI because a Toast needs a Looper thread.
        if (!sEnable || GlobalData.getContext() == null) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GlobalData.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
