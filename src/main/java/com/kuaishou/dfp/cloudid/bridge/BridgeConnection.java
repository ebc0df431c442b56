/*
 * Connects the shared DfpBridge to its IPC service. On connect it turns the binder into a
 * BridgeService, stores it on the owner and registers the owner's token binder and listener, so
 * that messages can come back. On disconnect it clears the stored service, so sendMessage and
 * unbind stop at their null check.
 */
package com.kuaishou.dfp.cloudid.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.kuaishou.dfp.BridgeServiceHelper;
import com.kuaishou.dfp.core.Logger;

class BridgeConnection implements ServiceConnection {
    final DfpBridge owner;

    BridgeConnection(DfpBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        // The service is stored before registration, so if a registration call throws, the owner
        // keeps a usable service with no listener registered.
        owner.service = BridgeServiceHelper.asInterface(binder);
        if (owner.service == null) {
            Logger.error("error: ipc process not started，please make sure ipc process is alive");
            return;
        }

        try {
            owner.service.registerBinder(owner.binderToken);
            owner.service.registerCallback(this.owner.listener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        owner.service = null;
    }
}
