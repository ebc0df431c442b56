/*
 * Subclasses supply only send(). sendData and sendDataWithNeedAck frame the command through
 * CloudGameDataBytesUtils.toUpBytes and then call send(), and parse hands incoming bytes to
 * pareseDownBytes. A null frame from toUpBytes means nothing is sent and false is returned.
 */
package com.kwai.opensdk.allin.cloudgame;

import android.os.SystemClock;
import android.util.Pair;

/**
 * Frames game commands for a cloud-game host's data channel (CloudGameDataBytesUtils layout:
 * the command as data, the business data as extra) and unframes what comes down.
 */
public abstract class CloudGameDataSenderParser {

    /** Hands one framed packet to the host; true when it was delivered. */
    public abstract boolean send(byte[] data);

    public boolean sendData(String cmd, String data) {
        byte[] bytes = CloudGameDataBytesUtils.toUpBytes(cmd, data);
        return bytes != null && send(bytes);
    }

    /**
     * Sends and, while the host does not take the packet, tries again up to retryCount more times
     * intervalMs apart.
     */
    public boolean sendDataWithNeedAck(String cmd, String data, int retryCount, int intervalMs) {
        byte[] bytes = CloudGameDataBytesUtils.toUpBytes(cmd, data);
        if (bytes == null) {
            return false;
        }
        // This tries retryCount + 1 times, and a negative count still sends once. For example,
        // retryCount 2 and intervalMs 500 give up to three sends and two sleeps, with no sleep
        // after the last try, blocking the calling thread for about a second.
        for (int i = 0; i <= Math.max(0, retryCount); i++) {
            if (send(bytes)) {
                return true;
            }
            if (i < retryCount && intervalMs > 0) {
                SystemClock.sleep(intervalMs);
            }
        }
        return false;
    }

    /** (command, business data) of a packet from the host, or null when it is not one. */
    public Pair<String, String> parse(byte[] bytes) {
        return CloudGameDataBytesUtils.pareseDownBytes(bytes);
    }
}
