/*
 * Serializes and parses a flat protobuf nano message of sixteen fields numbered 1 to 16: three
 * unsigned 64-bit numbers, two unsigned 32-bit numbers and eleven strings. clear defines the
 * defaults, 0 and the empty string. computeSerializedSize and writeTo each emit only the fields
 * that differ from those defaults, in ascending field order, and must apply identical conditions.
 * mergeFrom decodes by matching whole tag values, and a later occurrence of a field overwrites an
 * earlier one. Both parseFrom overloads start from a freshly cleared instance.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DSUserRecoClientInfo extends MessageNano {
    /**
     * Holds one shared zero-length array, built lazily under the library lock. It is volatile so
     * the unlocked check in emptyArray cannot see a half-built value.
     */
    private static volatile DSUserRecoClientInfo[] _emptyArray;
    public long userId;
    public long userRemoteIp;
    public String deviceId;
    public int clientId;
    public String appver;
    public String sysver;
    public String mod;
    public String location;
    public String net;
    public String ksLogId;
    public String channel;
    public long serverTimestamp;
    public String serverInfo;
    public String locale;
    public int userRemotePort;
    public String digitalUnionId;

    /**
     * Fields are initialized through clear, so a new instance and a cleared one hold the same
     * values.
     */
    public DSUserRecoClientInfo() {
        this.clear();
    }

    public static DSUserRecoClientInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DSUserRecoClientInfo[0];
                }
            }
        }

        return _emptyArray;
    }

    public static DSUserRecoClientInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DSUserRecoClientInfo(), data);
    }

    /**
     * Resets every field to its protobuf default, which the encoder also treats as absent. Returns
     * this so calls can be chained.
     */
    public DSUserRecoClientInfo clear() {
        this.userId = 0L;
        this.userRemoteIp = 0L;
        this.deviceId = "";
        this.clientId = 0;
        this.appver = "";
        this.sysver = "";
        this.mod = "";
        this.location = "";
        this.net = "";
        this.ksLogId = "";
        this.channel = "";
        this.serverTimestamp = 0L;
        this.serverInfo = "";
        this.locale = "";
        this.userRemotePort = 0;
        this.digitalUnionId = "";
        // -1 invalidates any cached size, so the next size query recomputes it.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Zero is the default and is omitted. computeUInt64Size treats the long as unsigned, so a
        // negative value costs the full ten varint bytes plus the tag.
        if (this.userId != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.userId);
        }

        if (this.userRemoteIp != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.userRemoteIp);
        }

        // Empty strings are the default and are skipped. The same test guards the matching write
        // in writeTo.
        if (!this.deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
        }

        if (this.clientId != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(4, this.clientId);
        }

        if (!this.appver.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.appver);
        }

        if (!this.sysver.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, this.sysver);
        }

        if (!this.mod.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.mod);
        }

        if (!this.location.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(8, this.location);
        }

        if (!this.net.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.net);
        }

        if (!this.ksLogId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.ksLogId);
        }

        if (!this.channel.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(11, this.channel);
        }

        // Field 12 uses the same unsigned varint encoding as userId, with tag 96 (12 << 3).
        if (this.serverTimestamp != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(12, this.serverTimestamp);
        }

        if (!this.serverInfo.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(13, this.serverInfo);
        }

        if (!this.locale.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(14, this.locale);
        }

        if (this.userRemotePort != 0) {
            size += CodedOutputByteBufferNano.computeUInt32Size(15, this.userRemotePort);
        }

        // Field 16's tag, 16 << 3 | 2 = 130, needs two varint bytes. computeStringSize already
        // counts them, so no special case is needed here.
        if (!this.digitalUnionId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(16, this.digitalUnionId);
        }

        return size;
    }

    /**
     * Writes fields in ascending number with the same skip conditions as computeSerializedSize. If
     * the two differ, the size computed in advance no longer matches the bytes written.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.userId != 0L) {
            output.writeUInt64(1, this.userId);
        }

        if (this.userRemoteIp != 0L) {
            output.writeUInt64(2, this.userRemoteIp);
        }

        if (!this.deviceId.equals("")) {
            output.writeString(3, this.deviceId);
        }

        if (this.clientId != 0) {
            output.writeUInt32(4, this.clientId);
        }

        if (!this.appver.equals("")) {
            output.writeString(5, this.appver);
        }

        if (!this.sysver.equals("")) {
            output.writeString(6, this.sysver);
        }

        if (!this.mod.equals("")) {
            output.writeString(7, this.mod);
        }

        if (!this.location.equals("")) {
            output.writeString(8, this.location);
        }

        if (!this.net.equals("")) {
            output.writeString(9, this.net);
        }

        if (!this.ksLogId.equals("")) {
            output.writeString(10, this.ksLogId);
        }

        if (!this.channel.equals("")) {
            output.writeString(11, this.channel);
        }

        if (this.serverTimestamp != 0L) {
            output.writeUInt64(12, this.serverTimestamp);
        }

        if (!this.serverInfo.equals("")) {
            output.writeString(13, this.serverInfo);
        }

        if (!this.locale.equals("")) {
            output.writeString(14, this.locale);
        }

        if (this.userRemotePort != 0) {
            output.writeUInt32(15, this.userRemotePort);
        }

        if (!this.digitalUnionId.equals("")) {
            output.writeString(16, this.digitalUnionId);
        }

        super.writeTo(output);
    }

    public static DSUserRecoClientInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new DSUserRecoClientInfo()).mergeFrom(input);
    }

    /**
     * Each case value is (field << 3) | wire type. For example, 8 is field 1 as a varint and 26 is
     * field 3 as length-delimited. A known field number arriving with another wire type matches no
     * case, so it falls to default and is skipped.
     */
    public DSUserRecoClientInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        // A tag of 0 means the input is exhausted.
        while((tag = input.readTag()) != 0) {
            switch(tag) {
                case 8:
                    // Scalar and string fields are assigned, not accumulated, so the last
                    // occurrence on the wire wins.
                    this.userId = input.readUInt64();
                    break;
                case 16:
                    this.userRemoteIp = input.readUInt64();
                    break;
                case 26:
                    this.deviceId = input.readString();
                    break;
                case 32:
                    this.clientId = input.readUInt32();
                    break;
                case 42:
                    this.appver = input.readString();
                    break;
                case 50:
                    this.sysver = input.readString();
                    break;
                case 58:
                    this.mod = input.readString();
                    break;
                case 66:
                    this.location = input.readString();
                    break;
                case 74:
                    this.net = input.readString();
                    break;
                case 82:
                    this.ksLogId = input.readString();
                    break;
                case 90:
                    this.channel = input.readString();
                    break;
                case 96:
                    this.serverTimestamp = input.readUInt64();
                    break;
                case 106:
                    this.serverInfo = input.readString();
                    break;
                case 114:
                    this.locale = input.readString();
                    break;
                case 120:
                    this.userRemotePort = input.readUInt32();
                    break;
                // 130 is field 16, whose tag spans two varint bytes; readTag decodes both into
                // this single int.
                case 130:
                    this.digitalUnionId = input.readString();
                    break;
                default:
                    // Unrecognized fields are skipped. A false result signals an end-group tag, so
                    // decoding of this message stops there.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }

        return this;
    }
}
