/*
 * Converts stored log records into the protobuf body of one upload, and parses such a body back.
 * of() copies each record into a Log and sets the channel and degrade flag. computeSerializedSize
 * and writeTo must list the same fields under the same conditions, or the size prefix written for
 * each Log will not match its bytes. mergeFrom reads known tags and skips the rest, so a newer
 * sender's extra fields do not break parsing.
 */
package com.kuaishou.android.vader.uploader;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.io.IOException;
import java.util.List;

/**
 * The body of one upload (proto3): 1 int32 channel, 2 bool degrade, 3 repeated Log logs.
 */
public final class LogBatch extends MessageNano {

    /**
     * One log: 1 int32 seq_id, 2 int32 channel_seq_id, 3 string custom_type, 4 int32 custom_seq_id,
     * 5 int64 client_timestamp, 6 bytes payload.
     */
    public static final class Log extends MessageNano {
        public int seqId;
        public int channelSeqId;
        public String customType;
        public int customSeqId;
        public long clientTimestamp;
        public byte[] payload;

        public Log() {
            clear();
        }

        /**
         * Resets every field to its proto3 default. cachedSize -1 makes the next size query
         * compute afresh.
         */
        public Log clear() {
            seqId = 0;
            channelSeqId = 0;
            customType = "";
            customSeqId = 0;
            clientTimestamp = 0L;
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        /**
         * A null custom type becomes "", because writeTo and computeSerializedSize call equals on
         * it.
         */
        static Log of(LogRecord record) {
            Log log = new Log();
            log.seqId = record.seqId();
            log.channelSeqId = record.channelSeqId();
            log.customType = record.customType() == null ? "" : record.customType();
            log.customSeqId = record.customSeqId();
            log.clientTimestamp = record.clientTimestamp();
            // The payload array is stored as returned by the record.
            log.payload = record.payload();
            return log;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Fields at their default value are not sent at all. A reader then sees the default,
            // so a seqId of 0 and an absent seqId look the same.
            if (seqId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, seqId);
            }
            if (channelSeqId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, channelSeqId);
            }
            if (!customType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, customType);
            }
            if (customSeqId != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, customSeqId);
            }
            if (clientTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, clientTimestamp);
            }
            if (payload.length != 0) {
                size += CodedOutputByteBufferNano.computeBytesSize(6, payload);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in field-number order, with the same skip conditions as
            // computeSerializedSize.
            if (seqId != 0) {
                output.writeInt32(1, seqId);
            }
            if (channelSeqId != 0) {
                output.writeInt32(2, channelSeqId);
            }
            if (!customType.equals("")) {
                output.writeString(3, customType);
            }
            if (customSeqId != 0) {
                output.writeInt32(4, customSeqId);
            }
            if (clientTimestamp != 0L) {
                output.writeInt64(5, clientTimestamp);
            }
            if (payload.length != 0) {
                output.writeBytes(6, payload);
            }
            super.writeTo(output);
        }

        @Override
        public Log mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads tags until readTag returns 0 at the end of the input. A field seen twice keeps
            // its last value.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // A tag is the field number times 8 plus the wire type: 8 is field 1 as a
                    // varint, 26 is field 3 length-delimited, and 50 is field 6 length-delimited.
                    case 8:
                        seqId = input.readInt32();
                        break;
                    case 16:
                        channelSeqId = input.readInt32();
                        break;
                    case 26:
                        customType = input.readString();
                        break;
                    case 32:
                        customSeqId = input.readInt32();
                        break;
                    case 40:
                        clientTimestamp = input.readInt64();
                        break;
                    case 50:
                        payload = input.readBytes();
                        break;
                    default:
                        // Unknown tags are skipped. A false result, as for an end-group tag, stops
                        // parsing with what was read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    public int channel;
    public boolean degrade;
    public Log[] logs;

    public LogBatch() {
        clear();
    }

    public LogBatch clear() {
        channel = 0;
        degrade = false;
        // An empty array, never null, so the loops over logs need no null check.
        logs = new Log[0];
        cachedSize = -1;
        return this;
    }

    static LogBatch of(int channel, boolean degrade, List<LogRecord> records) {
        LogBatch batch = new LogBatch();
        batch.channel = channel;
        batch.degrade = degrade;
        // One Log per record, in list order. An empty list gives a batch with only channel and
        // degrade.
        batch.logs = new Log[records.size()];
        for (int i = 0; i < records.size(); i++) {
            batch.logs[i] = Log.of(records.get(i));
        }
        return batch;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (channel != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, channel);
        }
        // false is the default, so only a true degrade is sent.
        if (degrade) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, degrade);
        }
        // Each Log is a length-delimited field 3 whose size includes its own serialized size plus
        // the length prefix.
        for (Log log : logs) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, log);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (channel != 0) {
            output.writeInt32(1, channel);
        }
        if (degrade) {
            output.writeBool(2, degrade);
        }
        for (Log log : logs) {
            output.writeMessage(3, log);
        }
        super.writeTo(output);
    }

    @Override
    public LogBatch mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    channel = input.readInt32();
                    break;
                case 16:
                    degrade = input.readBool();
                    break;
                // Each occurrence of field 3 appends one Log. The array grows by one each time, so
                // reading 3 logs builds arrays of 1, 2 and 3.
                case 26: {
                    Log log = new Log();
                    input.readMessage(log);
                    Log[] grown = new Log[logs.length + 1];
                    System.arraycopy(logs, 0, grown, 0, logs.length);
                    grown[logs.length] = log;
                    logs = grown;
                    break;
                }
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    public static LogBatch parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes make MessageNano.mergeFrom throw InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new LogBatch(), data);
    }
}
