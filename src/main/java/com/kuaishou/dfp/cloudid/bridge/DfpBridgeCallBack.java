/*
 * Lets a component in this process act on messages relayed through the bridge service.
 */
package com.kuaishou.dfp.cloudid.bridge;

/**
 * Receives, on the main thread, each message another process sent through the bridge (e.g.
 * "new_did" once a did was handed to the host).
 */
public interface DfpBridgeCallBack {
    void receiveMessage(String message);
}
