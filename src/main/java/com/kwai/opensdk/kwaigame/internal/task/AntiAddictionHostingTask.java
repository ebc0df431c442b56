/*
 * A lifecycle task that, after login and on each return to the foreground, asks the IAddicted
 * plugin to sync the player's anti-addiction status. It proceeds only when a user is logged in,
 * the ISdk plugin exists and reports needHostingAddictionByAllIn, and ConfigTask.needAntiAddiction
 * is true. If the IAddicted plugin is missing, the sync is skipped quietly.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IAddicted;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

/**
 * For a channel that leaves anti-addiction to this SDK (ISdk.needHostingAddictionByAllIn), asks
 * the player's anti-addiction status after login and when the game comes back to the foreground,
 * as long as the server config wants anti-addiction.
 */
public class AntiAddictionHostingTask extends TaskDespatchManager.Task {

    @Override
    public void onLoginSuccess() {
        syncIfHosted();
    }

    @Override
    public void onForeground() {
        syncIfHosted();
    }

    private void syncIfHosted() {
        // This check matters for onForeground, which can run before anyone has logged in.
        if (!KwaiUserDispatcher.getInstance().isLoginSuccess()) {
            return;
        }
        ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (sdk == null || !sdk.needHostingAddictionByAllIn() || !ConfigTask.needAntiAddiction()) {
            return;
        }
        IAddicted addicted = PluginsManager.getInstance().getPluginInstance(IAddicted.class);
        if (addicted != null) {
            addicted.syncAntiAddictStatus();
        }
    }
}
