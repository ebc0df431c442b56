/*
 * Holds immutable settings passed in at startup. Its constructor rejects an empty host list and
 * turns a null control config into "".
 */
package com.kuaishou.android.vader.uploader;

import com.kuaishou.android.vader.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * What vader is started with: where its own troubles go, the log hosts tried in turn, the upload
 * interval and the log control config (JSON, may be empty).
 */
public final class VaderConfig {
    private final Logger logger;
    private final List<String> hosts;
    private final long requestIntervalMs;
    private final String logControlConfig;

    public VaderConfig(Logger logger, List<String> hosts, long requestIntervalMs, String logControlConfig) {
        // LogUploader indexes hosts modulo their count, so an empty list would fail there. It is
        // refused here at once.
        if (hosts == null || hosts.isEmpty()) {
            throw new IllegalArgumentException("at least one log host is needed");
        }
        this.logger = logger;
        // The list is copied, so later changes to the caller's list do not change the hosts used.
        this.hosts = new ArrayList<>(hosts);
        this.requestIntervalMs = requestIntervalMs;
        // A null config is stored as "", so logControlConfig() never returns null.
        this.logControlConfig = logControlConfig == null ? "" : logControlConfig;
    }

    public Logger logger() {
        return logger;
    }

    public List<String> hosts() {
        return hosts;
    }

    public long requestIntervalMs() {
        return requestIntervalMs;
    }

    public String logControlConfig() {
        return logControlConfig;
    }
}
