/*
 * Holds setup values: an app id, a channel, distribution channels, a debug flag, a device id, and
 * a map from position name to an integer.
 */
package com.kwai.allin.ad.config.model;

import java.util.HashMap;
import java.util.Map;

public class SetupConfig {
    private String appId;
    private String channel;
    private String distributionChannels;
    private boolean debugMode;
    private String deviceId;
    private Map<String, Integer> positions = new HashMap<>();


    public SetupConfig(String appId, String channel, String distributionChannels, boolean isDebugMode, Map<String, Integer> positions) {
        // The five-argument form passes an empty device id.
        this(appId,channel,distributionChannels,isDebugMode,"",positions);
    }
    public SetupConfig(String appId, String channel, String distributionChannels, boolean isDebugMode,String deviceId, Map<String, Integer> positions) {
        this.appId = appId;
        this.channel = channel;
        this.distributionChannels = distributionChannels;
        this.debugMode = isDebugMode;
        this.positions.clear();
        this.deviceId = deviceId;
        // The given entries are copied into this object's own map, so the caller's map is not
        // kept; a null or empty map adds nothing.
        if (positions != null && positions.size() > 0) this.positions.putAll(positions);
    }

    public void addPositions(Map<String, Integer> positions) {
        // positions is created with the object and never set to null, so this merges the new
        // entries, and a key that is already present takes the new value.
        if (this.positions == null) {
            this.positions = positions;
        } else {
            this.positions.putAll(positions);
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistributionChannels() {
        return distributionChannels;
    }

    public Map<String, Integer> getPositions() {
        return positions;
    }

    /**
     * Reports the debug flag passed to the constructor.
     */
    public boolean isTestEnv() {
        return debugMode;
    }
}
