/*
 * Holds an immutable pair of values: a control config string and a dropped-log count. Instances
 * come only from its Builder, which can also be seeded from an existing stat to change one field.
 */
package com.kuaishou.android.vader.stat;

/**
 * The control config in force and how many logs it dropped.
 */
public final class ControlConfigStat {
    private final String config;
    private final int droppedLogCount;

    private ControlConfigStat(String config, int droppedLogCount) {
        this.config = config;
        this.droppedLogCount = droppedLogCount;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies both values so the caller can change one and build a new stat, leaving this one
     * unchanged.
     */
    public Builder toBuilder() {
        return new Builder().config(config).droppedLogCount(droppedLogCount);
    }

    public String config() {
        return config;
    }

    public int droppedLogCount() {
        return droppedLogCount;
    }

    @Override
    public String toString() {
        return "ControlConfigStat{config=" + config + ", droppedLogCount=" + droppedLogCount + "}";
    }

    public static final class Builder {
        private String config = "";
        /**
         * Left unset, the count builds as 0.
         */
        private int droppedLogCount;

        public Builder config(String config) {
            // Null becomes the empty string, and the field starts as "", so config() never returns
            // null.
            this.config = config == null ? "" : config;
            return this;
        }

        public Builder droppedLogCount(int droppedLogCount) {
            this.droppedLogCount = droppedLogCount;
            return this;
        }

        public ControlConfigStat build() {
            return new ControlConfigStat(config, droppedLogCount);
        }
    }
}
