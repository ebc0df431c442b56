/*
 * A singleton whose synchronized init guards a flag, so the upgrade check starts at most once per
 * process even when init is called from several threads.
 */
package com.kwai.common.plugins.router;

import com.kwai.common.internal.upgrade.UpdateManager;
import com.kwai.common.utils.ThreadUtil;

/**
 * Starts the APK upgrade check on the path that has no UpdateTask (the mock client).
 */
public class KwaiUpgradeDispatcher {

    private boolean mInited;

    private KwaiUpgradeDispatcher() {
    }

    public static KwaiUpgradeDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Runs once: creates UpdateManager (which listens for the storage permission) and asks the
     * server for a new version off the main thread.
     */
    public synchronized void init() {
        if (mInited) {
            return;
        }
        // Set before the check runs, so a failed check is never retried by a later init.
        mInited = true;
        // Obtained on the calling thread; only checkUpdate is handed to ThreadUtil.
        final UpdateManager updateManager = UpdateManager.getInstance();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                updateManager.checkUpdate();
            }
        });
    }

    private static class Holder {
        private static final KwaiUpgradeDispatcher INSTANCE = new KwaiUpgradeDispatcher();
    }
}
