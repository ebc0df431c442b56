/*
 * Holds an immutable stored-log count and first sequence id, with a readable toString for
 * diagnostics.
 */
package com.kuaishou.android.vader.stat;

/**
 * How many logs are stored and waiting, and the oldest one's sequence id (-1 when none).
 */
public final class DatabaseStat {
    private final int logCount;
    private final int firstSeqId;

    public DatabaseStat(int logCount, int firstSeqId) {
        this.logCount = logCount;
        this.firstSeqId = firstSeqId;
    }

    public int logCount() {
        return logCount;
    }

    public int firstSeqId() {
        return firstSeqId;
    }

    @Override
    public String toString() {
        return "DatabaseStat{logCount=" + logCount + ", firstSeqId=" + firstSeqId + "}";
    }
}
