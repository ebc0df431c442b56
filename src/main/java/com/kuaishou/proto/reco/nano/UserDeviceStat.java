/*
 * Holds one record of user and device statistics (server and client times, user and device ids,
 * app, network, location and device packages, and a list of WiFi packages) and converts it to and
 * from the protobuf nano wire format. clear() sets the defaults, and writeTo emits only fields
 * that differ from them, in field-number order. computeSerializedSize must count exactly the same
 * fields so the cached size matches the bytes written. mergeFrom reads tags until the input ends;
 * the parseFrom helpers run it on a fresh instance.
 */
package com.kuaishou.proto.reco.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.client.log.packages.nano.ClientBase;
import com.kuaishou.client.log.packages.nano.ClientCommon;
import com.kuaishou.client.log.stat.packages.nano.ClientStat;

import java.io.IOException;

public final class UserDeviceStat extends MessageNano {
    /**
     * Shared zero-length array, created lazily with double-checked locking on the library lock;
     * volatile makes the published reference visible to other threads.
     */
    private static volatile UserDeviceStat[] _emptyArray;
    public ClientCommon.AppPackage app;
    public long clientTimsMs;
    public ClientBase.DevicePackage device;
    public String deviceId;
    public ClientBase.LocationPackage location;
    public ClientBase.NetworkPackage network;
    public long serverTimeMs;
    public long userId;
    public ClientStat.WiFiPackage[] wifi;

    public static UserDeviceStat[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserDeviceStat[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserDeviceStat() {
        clear();
    }

    public UserDeviceStat clear() {
        // Zero, empty string, null and an empty array are the values writeTo treats as unset, so a
        // cleared message serializes to zero bytes.
        this.serverTimeMs = 0;
        this.clientTimsMs = 0;
        this.userId = 0;
        this.deviceId = "";
        this.app = null;
        this.network = null;
        this.location = null;
        this.wifi = ClientStat.WiFiPackage.emptyArray();
        this.device = null;
        // -1 marks the cached serialized size as stale so it is computed again on next use.
        this.cachedSize = -1;
        return this;
    }

    /**
     * Fields equal to their default are omitted, so an explicit zero or empty id cannot be told
     * apart from an unset one after a round trip.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.serverTimeMs != 0) {
            output.writeInt64(1, this.serverTimeMs);
        }
        if (this.clientTimsMs != 0) {
            output.writeInt64(2, this.clientTimsMs);
        }
        if (this.userId != 0) {
            output.writeUInt64(3, this.userId);
        }
        if (!this.deviceId.equals("")) {
            output.writeString(4, this.deviceId);
        }
        if (this.app != null) {
            output.writeMessage(5, this.app);
        }
        if (this.network != null) {
            output.writeMessage(6, this.network);
        }
        if (this.location != null) {
            output.writeMessage(7, this.location);
        }
        if (this.wifi != null && this.wifi.length > 0) {
            for (int i = 0; i < this.wifi.length; i++) {
                ClientStat.WiFiPackage element = this.wifi[i];
                // Null slots in the array are skipped rather than written as empty messages.
                if (element != null) {
                    output.writeMessage(8, element);
                }
            }
        }
        if (this.device != null) {
            output.writeMessage(9, this.device);
        }
        super.writeTo(output);
    }

    /**
     * Mirrors writeTo field by field; if the two disagree, length prefixes written for this
     * message inside an enclosing one would be wrong.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.serverTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.serverTimeMs);
        }
        if (this.clientTimsMs != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.clientTimsMs);
        }
        if (this.userId != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, this.userId);
        }
        if (!this.deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.deviceId);
        }
        if (this.app != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.app);
        }
        if (this.network != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.network);
        }
        if (this.location != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.location);
        }
        if (this.wifi != null && this.wifi.length > 0) {
            for (int i = 0; i < this.wifi.length; i++) {
                ClientStat.WiFiPackage element = this.wifi[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                }
            }
        }
        if (this.device != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(9, this.device);
        }
        return size;
    }

    public UserDeviceStat mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // readTag returns 0 at the end of the input, which ends a normal parse.
            if (tag == 0) {
                return this;
            }
            // Each tag is the field number shifted left three bits plus the wire type, e.g. 8 is
            // field 1 as a varint and 34 is field 4 length-delimited (4 << 3 | 2).
            if (tag == 8) {
                this.serverTimeMs = input.readInt64();
            } else if (tag == 16) {
                this.clientTimsMs = input.readInt64();
            } else if (tag == 24) {
                this.userId = input.readUInt64();
            } else if (tag == 34) {
                this.deviceId = input.readString();
            } else if (tag == 42) {
                // Nested messages merge into an existing instance instead of replacing it, while
                // scalar fields simply keep the last value read.
                if (this.app == null) {
                    this.app = new ClientCommon.AppPackage();
                }
                input.readMessage(this.app);
            } else if (tag == 50) {
                if (this.network == null) {
                    this.network = new ClientBase.NetworkPackage();
                }
                input.readMessage(this.network);
            } else if (tag == 58) {
                if (this.location == null) {
                    this.location = new ClientBase.LocationPackage();
                }
                input.readMessage(this.location);
            } else if (tag == 66) {
                // Append the consecutive repeated wifi entries to the existing array
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                // arrayLength counts this and the directly following tag-66 entries without
                // consuming them; i is how many entries the array already holds.
                int i = this.wifi == null ? 0 : this.wifi.length;
                ClientStat.WiFiPackage[] newArray = new ClientStat.WiFiPackage[(i + arrayLength)];
                if (i != 0) {
                    System.arraycopy(this.wifi, 0, newArray, 0, i);
                }
                // Each entry but the last is followed by reading the next tag, which must be the
                // 66 of the following entry; the last is read without it so the main loop reads
                // whatever tag follows the run. Example: 2 existing plus 3 new gives length 5, the
                // loop fills slots 2 and 3, then slot 4 is read below.
                int i2 = newArray.length - 1;
                for (int i3 = i; i3 < i2; i3++) {
                    newArray[i3] = new ClientStat.WiFiPackage();
                    input.readMessage(newArray[i3]);
                    input.readTag();
                }
                newArray[i2] = new ClientStat.WiFiPackage();
                input.readMessage(newArray[i2]);
                this.wifi = newArray;
            } else if (tag == 74) {
                if (this.device == null) {
                    this.device = new ClientBase.DevicePackage();
                }
                input.readMessage(this.device);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    /**
     * Malformed bytes raise InvalidProtocolBufferNanoException.
     */
    public static UserDeviceStat parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserDeviceStat(), data);
    }

    public static UserDeviceStat parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UserDeviceStat().mergeFrom(input);
    }
}
