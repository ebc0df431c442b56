/*
 * Holds the cross-process bridge in the assist process and hands its single Binder to every client
 * that binds. Clients register a token and a BridgeCallback through the Binder's methods;
 * sendMessage, from any client, is relayed synchronously to every registered callback. State lives
 * in two collections that onDestroy empties.
 */
package com.kuaishou.dfp.cloudid.bridge.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.kuaishou.dfp.BridgeCallback;
import com.kuaishou.dfp.BridgeServiceHelper;
import com.kuaishou.dfp.core.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The bridge between the app's processes, run in the device-id assist process (action
 * android.intent.action.ICALL_AIDL_DFP). Each client registers a token and a callback; a message
 * sent by any client reaches every registered callback, the sender's own included. Callbacks of
 * a process that died are dropped by the RemoteCallbackList.
 */
public class DfpBridgeService extends Service {
    /**
     * Keyed by each callback's binder, so registering the same callback again does not add a
     * second entry.
     */
    private final RemoteCallbackList<BridgeCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Synchronized because Binder calls from different clients arrive on different binder threads;
     * a token registered twice is stored once.
     */
    private final Set<IBinder> tokens = Collections.synchronizedSet(new HashSet<IBinder>());

    private final BridgeServiceHelper binder = new BridgeServiceHelper() {
        @Override
        public void registerBinder(IBinder token) {
            // Null tokens are ignored, as the proxy may send a null binder.
            if (token != null) {
                tokens.add(token);
            }
        }

        @Override
        public void unregisterBinder(IBinder token) {
            if (token != null) {
                tokens.remove(token);
            }
        }

        @Override
        public void registerCallback(BridgeCallback callback) {
            if (callback != null) {
                // A null callback is what the stub gives for a null binder, so it is dropped
                // rather than registered.
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(BridgeCallback callback) {
            if (callback != null) {
                // Matches by the callback's binder, so a new proxy object for the same remote
                // callback still removes the right entry.
                callbacks.unregister(callback);
            }
        }

        @Override
        public void sendMessage(String message) {
            // Runs on the calling binder thread, so the sender's sendMessage returns only after
            // every callback has been called.
            broadcast(message);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; clients reach it by binding.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters every callback and makes the list refuse further registrations.
        callbacks.kill();
        tokens.clear();
        super.onDestroy();
    }

    private void broadcast(String message) {
        // beginBroadcast may not run while another broadcast is open, so concurrent sendMessage
        // calls from different binder threads are serialised here.
        synchronized (callbacks) {
            // Takes a snapshot of the registered callbacks; callbacks registered during the loop
            // are not reached this time.
            int count = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        callbacks.getBroadcastItem(i).onMessage(message);
                    } catch (RemoteException e) {
                        // A failing client, e.g. one whose process died, is logged and the loop
                        // goes on to the rest.
                        Logger.exception(e);
                    }
                }
            } finally {
                // Closes the snapshot even if a callback throws something other than
                // RemoteException, so later broadcasts can begin.
                callbacks.finishBroadcast();
            }
        }
    }
}
