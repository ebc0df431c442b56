/*
 * Carries sixteen scalar fields, eleven strings and five integers, and converts them to and from
 * the protobuf wire format as fields 1 to 16. The field numbers appear three times: in the tag
 * values in mergeFrom() and in the numbers passed by computeSerializedSize() and writeTo(), so all
 * three must change together. Zero numbers and empty strings are the defaults set by clear() and
 * are never written, so a parsed message holds defaults wherever the sender did. mergeFrom()
 * overwrites each field it meets and leaves the others untouched.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClientInfo extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray(). It is volatile so that its double-checked
     * lazy creation is published safely across threads.
     */
    private static volatile ClientInfo[] _emptyArray;
    public String appver;
    public String channel;
    public int clientId;
    public String deviceId;
    public String digitalUnionId;
    public String ksLogId;
    public String locale;
    public String location;
    public String mod;
    public String net;
    public String serverInfo;
    /**
     * Sent as uint64, so the bits are treated as unsigned on the wire. A negative value is still
     * encoded, in 10 bytes, rather than rejected.
     */
    public long serverTimestamp;
    public String sysver;
    public long userId;
    public long userRemoteIp;
    /**
     * Sent as uint32, so a negative value is encoded as its unsigned bit pattern rather than
     * rejected.
     */
    public int userRemotePort;

    public ClientInfo() {
        clear();
    }

    public static ClientInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ClientInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public static ClientInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ClientInfo(), data);
    }

    /**
     * Resets all sixteen fields to zero or the empty string. A cachedSize of -1 forces the
     * serialized size to be recomputed on its next use.
     */
    public ClientInfo clear() {
        this.userId = 0;
        this.userRemoteIp = 0;
        this.deviceId = "";
        this.clientId = 0;
        this.appver = "";
        this.sysver = "";
        this.mod = "";
        this.location = "";
        this.net = "";
        this.ksLogId = "";
        this.channel = "";
        this.serverTimestamp = 0;
        this.serverInfo = "";
        this.locale = "";
        this.userRemotePort = 0;
        this.digitalUnionId = "";
        this.cachedSize = -1;
        return this;
    }

    /**
     * Sums the bytes that writeTo() will produce, field by field, under the same skip-if-default
     * checks. A parent message writes its length prefix from this size, so a mismatch with
     * writeTo() would corrupt the output.
     */
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        long userId = this.userId;
        if (userId != 0) {
            // computeUInt64Size counts the one-byte tag plus the varint. For example, a userId of
            // 300 takes 1 + 2 = 3 bytes.
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(1, userId);
        }
        long userRemoteIp = this.userRemoteIp;
        if (userRemoteIp != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(2, userRemoteIp);
        }
        if (!this.deviceId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
        }
        int clientId = this.clientId;
        if (clientId != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(4, clientId);
        }
        if (!this.appver.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(5, this.appver);
        }
        if (!this.sysver.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(6, this.sysver);
        }
        if (!this.mod.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(7, this.mod);
        }
        if (!this.location.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(8, this.location);
        }
        if (!this.net.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(9, this.net);
        }
        if (!this.ksLogId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(10, this.ksLogId);
        }
        if (!this.channel.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(11, this.channel);
        }
        long serverTimestamp = this.serverTimestamp;
        if (serverTimestamp != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(12, serverTimestamp);
        }
        if (!this.serverInfo.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(13, this.serverInfo);
        }
        if (!this.locale.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(14, this.locale);
        }
        int userRemotePort = this.userRemotePort;
        if (userRemotePort != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(15, userRemotePort);
        }
        // Field 16 needs a two-byte tag, because 16 << 3 | 2 = 130 is over 127; computeStringSize
        // accounts for this.
        return !this.digitalUnionId.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(16, this.digitalUnionId) : computeSerializedSize;
    }

    /**
     * Writes the set fields in ascending field-number order, then lets the base class append
     * whatever it holds.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        long userId = this.userId;
        if (userId != 0) {
            output.writeUInt64(1, userId);
        }
        long userRemoteIp = this.userRemoteIp;
        if (userRemoteIp != 0) {
            output.writeUInt64(2, userRemoteIp);
        }
        if (!this.deviceId.equals("")) {
            output.writeString(3, this.deviceId);
        }
        int clientId = this.clientId;
        if (clientId != 0) {
            output.writeUInt32(4, clientId);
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
        long serverTimestamp = this.serverTimestamp;
        if (serverTimestamp != 0) {
            output.writeUInt64(12, serverTimestamp);
        }
        if (!this.serverInfo.equals("")) {
            output.writeString(13, this.serverInfo);
        }
        if (!this.locale.equals("")) {
            output.writeString(14, this.locale);
        }
        int userRemotePort = this.userRemotePort;
        if (userRemotePort != 0) {
            output.writeUInt32(15, userRemotePort);
        }
        if (!this.digitalUnionId.equals("")) {
            output.writeString(16, this.digitalUnionId);
        }
        super.writeTo(output);
    }

    public static ClientInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ClientInfo().mergeFrom(input);
    }

    /**
     * Each tag is the field number times 8 plus the wire type. For example, 8 is field 1 as a
     * varint, 26 is field 3 length-delimited and 130 is field 16 length-delimited. A repeated
     * field overwrites the earlier value.
     */
    public ClientInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.userId = input.readUInt64();
            } else if (tag != 16) {
                switch (tag) {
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
                    case 130:
                        this.digitalUnionId = input.readString();
                        break;
                    // A tag that has a known field number but a different wire type, such as 34
                    // for field 4 sent length-delimited, reaches this branch and is skipped. A
                    // false return ends the message at an end-group tag.
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            } else {
                // Tag 16, field 2 as a varint, is handled here.
                this.userRemoteIp = input.readUInt64();
            }
        }
    }
}
