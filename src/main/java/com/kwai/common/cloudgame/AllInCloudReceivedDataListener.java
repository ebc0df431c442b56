/*
 * isAcceptedCmd is the filter. onCloudReceivedData gets the command together with its raw data
 * string.
 */
package com.kwai.common.cloudgame;

/**
 * Receives commands the cloud-game host sends down; only commands it accepts reach it.
 */
public interface AllInCloudReceivedDataListener {

    boolean isAcceptedCmd(String cmd);

    void onCloudReceivedData(String cmd, String data);
}
