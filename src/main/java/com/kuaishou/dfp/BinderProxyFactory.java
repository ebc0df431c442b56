/*
 * Static helper that passes an IBinder to BridgeServiceHelper.asInterface and returns the
 * resulting BridgeService.
 */
package com.kuaishou.dfp;

import android.os.IBinder;

/**
 * Turns the binder of the assist-process service (DfpBridgeService) into its interface.
 */
public class BinderProxyFactory {
    /**
     * Private so the class serves only its static method.
     */
    private BinderProxyFactory() {
    }

    public static BridgeService fromBinder(IBinder binder) {
        return BridgeServiceHelper.asInterface(binder);
    }
}
