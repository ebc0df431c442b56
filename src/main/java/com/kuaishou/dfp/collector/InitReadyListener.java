/*
 * Registered by startEnvDetect; when ready, it calls startDetection on the singleton rather than
 * on the stored manager.
 */
package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.startup.ReadyCallback;

class InitReadyListener implements ReadyCallback {
    final DfpManager manager;

    InitReadyListener(DfpManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReady() {
        DfpManager.getInstance().startDetection();
    }
}
