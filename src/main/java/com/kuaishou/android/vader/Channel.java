/*
 * Each constant carries a fixed int from 1 to 3, returned by getValue, and the constants run from
 * most to least urgent.
 */
package com.kuaishou.android.vader;

/**
 * The queue a log goes through: real-time logs are sent first, high-frequency ones in larger
 * batches, normal ones at the regular interval. The value is what the database stores.
 */
public enum Channel {
    REAL_TIME(1),
    HIGH_FREQ(2),
    NORMAL(3);

    private final int value;

    Channel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
