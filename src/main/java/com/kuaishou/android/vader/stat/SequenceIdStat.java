/*
 * Holds four immutable next-id counters: one overall and one each for the real-time,
 * high-frequency and normal channels.
 */
package com.kuaishou.android.vader.stat;

/**
 * The next sequence ids: overall and per channel.
 */
public final class SequenceIdStat {
    private final int nextSeqId;
    private final int nextRealTimeSeqId;
    private final int nextHighFreqSeqId;
    private final int nextNormalSeqId;

    public SequenceIdStat(int nextSeqId, int nextRealTimeSeqId, int nextHighFreqSeqId, int nextNormalSeqId) {
        this.nextSeqId = nextSeqId;
        this.nextRealTimeSeqId = nextRealTimeSeqId;
        this.nextHighFreqSeqId = nextHighFreqSeqId;
        this.nextNormalSeqId = nextNormalSeqId;
    }

    public int nextSeqId() {
        return nextSeqId;
    }

    public int nextRealTimeSeqId() {
        return nextRealTimeSeqId;
    }

    public int nextHighFreqSeqId() {
        return nextHighFreqSeqId;
    }

    public int nextNormalSeqId() {
        return nextNormalSeqId;
    }

    @Override
    public String toString() {
        // The labels are shortened, so "realTime=5" here is nextRealTimeSeqId.
        return "SequenceIdStat{seqId=" + nextSeqId + ", realTime=" + nextRealTimeSeqId
                + ", highFreq=" + nextHighFreqSeqId + ", normal=" + nextNormalSeqId + "}";
    }
}
