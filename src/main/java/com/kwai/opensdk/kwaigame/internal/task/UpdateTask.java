/*
 * On init success, hands checkUpdate to a worker through ThreadUtil.execute, so the init callback
 * returns without waiting for the check.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.utils.ThreadUtil;

/**
 * Asks the server for a newer APK once the SDK is initialised (the main activity is known then,
 * so an offered upgrade can show its dialog).
 */
public class UpdateTask extends TaskDespatchManager.Task {

    @Override
    public void onInitSuccess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().checkUpdate();
            }
        });
    }
}
