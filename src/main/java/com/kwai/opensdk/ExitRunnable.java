/*
 * Runnable that reports exit code 4001 to the listener only when the exit was not already handled;
 * when handled is true it does nothing.
 */
package com.kwai.opensdk;

import com.kwai.common.AllInExitListener;

class ExitRunnable implements Runnable {
    final AllInExitListener listener;
    final boolean handled;
    final SdkClient client;

    ExitRunnable(SdkClient client,
                 boolean handled,
                 AllInExitListener listener) {
        this.client = client;
        this.handled = handled;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!handled) {
            listener.onExit(4001);
        }
    }
}
