/*
 * Encodes a nine-field event record with identifiers, version strings, a message, a file key, a
 * timestamp and an event type, for the nano protobuf wire format. clear sets the defaults, and
 * computeSerializedSize and writeTo must test and emit the fields in the same order, skipping
 * empty strings and zeros. mergeFrom reads tags until input ends and keeps the last value seen for
 * each field; type accepts only the constants listed in the nested Type.
 */
package com.kuaishou.protobuf.pc.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PCExceptionEvent extends MessageNano {
    private static volatile PCExceptionEvent[] _emptyArray;
    public String application;
    public String deviceId;
    public String exceptionMessage;
    public String fileKey;
    public String systemVersion;
    /**
     * Both this and userId travel as uint64 but are held as Java long bit patterns, so a wire
     * value of 2^63 or more reads back negative.
     */
    public long timestamp;
    public int type;
    public long userId;
    public String version;

    public PCExceptionEvent() {
        this.clear();
    }

    public static PCExceptionEvent[] emptyArray() {
        if (null == _emptyArray) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (null == _emptyArray) {
                    _emptyArray = new PCExceptionEvent[0];
                }
            }
        }

        return _emptyArray;
    }

    public static PCExceptionEvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PCExceptionEvent(), data);
    }

    /**
     * String fields must stay non-null, because the size and write code call equals on them;
     * cachedSize -1 forces the size to be recomputed.
     */
    public PCExceptionEvent clear() {
        this.type = 0;
        this.userId = 0L;
        this.deviceId = "";
        this.version = "";
        this.systemVersion = "";
        this.exceptionMessage = "";
        this.fileKey = "";
        this.timestamp = 0L;
        this.application = "";
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }

        // A zero userId or timestamp adds no bytes and is not written, so it parses back as 0.
        if (this.userId != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.userId);
        }

        if (!this.deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
        }

        if (!this.version.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.version);
        }

        if (!this.systemVersion.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.systemVersion);
        }

        if (!this.exceptionMessage.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.exceptionMessage);
        }

        if (!this.fileKey.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.fileKey);
        }

        if (this.timestamp != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(8, this.timestamp);
        }

        if (!this.application.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.application);
        }

        return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }

        if (this.userId != 0L) {
            output.writeUInt64(2, this.userId);
        }

        if (!this.deviceId.equals("")) {
            output.writeString(3, this.deviceId);
        }

        if (!this.version.equals("")) {
            output.writeString(4, this.version);
        }

        if (!this.systemVersion.equals("")) {
            output.writeString(5, this.systemVersion);
        }

        if (!this.exceptionMessage.equals("")) {
            output.writeString(6, this.exceptionMessage);
        }

        if (!this.fileKey.equals("")) {
            output.writeString(7, this.fileKey);
        }

        if (this.timestamp != 0L) {
            output.writeUInt64(8, this.timestamp);
        }

        if (!this.application.equals("")) {
            output.writeString(9, this.application);
        }

        super.writeTo(output);
    }

    public static PCExceptionEvent parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new PCExceptionEvent()).mergeFrom(input);
    }

    public PCExceptionEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
            // Tags combine the field number and wire type as number<<3|type, e.g. 8 = 1<<3|0 for
            // type and 74 = 9<<3|2 for application.
            case 0:
                return this;
            case 8:
                int value = input.readInt32();
                // Only 0 to 3, the values named in Type, are stored; any other value is read and
                // dropped, leaving type unchanged.
                switch(value) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.type = value;
                default:
                    break;
                }
                break;
            case 16:
                this.userId = input.readUInt64();
                break;
            case 26:
                this.deviceId = input.readString();
                break;
            case 34:
                this.version = input.readString();
                break;
            case 42:
                this.systemVersion = input.readString();
                break;
            case 50:
                this.exceptionMessage = input.readString();
                break;
            case 58:
                this.fileKey = input.readString();
                break;
            case 64:
                this.timestamp = input.readUInt64();
                break;
            case 74:
                this.application = input.readString();
                break;
            default:
                // Unknown tags are skipped; parsing stops and returns this message when
                // parseUnknownField reports false.
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /**
     * Named values for the type field, kept only in source; mergeFrom accepts exactly these four
     * numbers.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int CRASH = 1;
        int EXCEPTION = 2;
        int LAUNCH = 3;
        int UNKNOWN = 0;
    }
}
