/*
 * Immutable holder built only by classes of this package, such as SequenceIdGenerator. Each id is
 * the counter's value before it was advanced, so the first log ever gets 0, 0, 0.
 */
package com.kuaishou.android.vader.ids;

/**
 * The three sequence ids given to one log: overall, within its channel, within its custom type.
 */
public final class SeqIdWrapper {
    private final int seqId;
    private final int channelSeqId;
    private final int customSeqId;

    SeqIdWrapper(int seqId, int channelSeqId, int customSeqId) {
        this.seqId = seqId;
        this.channelSeqId = channelSeqId;
        this.customSeqId = customSeqId;
    }

    public int seqId() {
        return seqId;
    }

    public int channelSeqId() {
        return channelSeqId;
    }

    public int customSeqId() {
        return customSeqId;
    }
}
