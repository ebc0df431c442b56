/*
 * Immutable apart from its payload array, which the getter returns as is, so a change made through
 * it changes the record. equals and hashCode ignore the channel, the timestamp and the payload, so
 * a record read back from the database matches the one still in memory.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Channel;

/**
 * One stored log: its overall, channel and custom-type sequence ids, when it was made, and the
 * serialized message. Two records are the same log when their overall sequence ids are equal.
 */
public class LogRecord {
    private final int seqId;
    private final Channel channel;
    private final int channelSeqId;
    private final String customType;
    private final int customSeqId;
    private final long clientTimestamp;
    private final byte[] payload;

    public LogRecord(int seqId, Channel channel, int channelSeqId, String customType, int customSeqId,
                     long clientTimestamp, byte[] payload) {
        this.seqId = seqId;
        this.channel = channel;
        this.channelSeqId = channelSeqId;
        this.customType = customType;
        this.customSeqId = customSeqId;
        this.clientTimestamp = clientTimestamp;
        this.payload = payload;
    }

    public int seqId() {
        return seqId;
    }

    public Channel channel() {
        return channel;
    }

    public int channelSeqId() {
        return channelSeqId;
    }

    public String customType() {
        return customType;
    }

    public int customSeqId() {
        return customSeqId;
    }

    public long clientTimestamp() {
        return clientTimestamp;
    }

    public byte[] payload() {
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        // Any LogRecord with the same seqId is equal, even with a different channel or payload;
        // this is what lets remove and HashSet match copies.
        return o instanceof LogRecord && ((LogRecord) o).seqId == seqId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal seqIds give equal hashes.
        return seqId;
    }

    @Override
    public String toString() {
        // Prints the payload's length, not its bytes.
        return "LogRecord{seqId=" + seqId + ", channel=" + channel + ", channelSeqId=" + channelSeqId
                + ", customType=" + customType + ", customSeqId=" + customSeqId
                + ", clientTimestamp=" + clientTimestamp + ", size=" + payload.length + "}";
    }
}
