/*
 * Holds two flags, a string and an integer code, and converts them to and from the protobuf wire
 * format as fields 1 to 4. The defaults from clear() are false, empty and zero, and those values
 * are never written. mergeFrom() overwrites each field it meets. It keeps a requestSourceType code
 * only if the code is in its accepted list.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoListParams extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray(). It is created once under the library lock
     * and is volatile so that the lazy creation is visible across threads.
     */
    private static volatile RecoListParams[] _emptyArray;
    public boolean isManualRefresh;
    public boolean isMorePage;
    public String prsid;
    public int requestSourceType;

    public RecoListParams() {
        clear();
    }

    public static RecoListParams[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RecoListParams[0];
                }
            }
        }
        return _emptyArray;
    }

    public static RecoListParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RecoListParams(), data);
    }

    /**
     * Resets every field to its default. A cachedSize of -1 marks the serialized size as needing
     * recomputation.
     */
    public RecoListParams clear() {
        this.isMorePage = false;
        this.isManualRefresh = false;
        this.prsid = "";
        this.requestSourceType = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        boolean isMorePage = this.isMorePage;
        // Only a true flag is written. It takes 2 bytes: one tag byte and one value byte.
        if (isMorePage) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(1, isMorePage);
        }
        boolean isManualRefresh = this.isManualRefresh;
        if (isManualRefresh) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(2, isManualRefresh);
        }
        if (!this.prsid.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.prsid);
        }
        int requestSourceType = this.requestSourceType;
        // computeInt32Size sign-extends negatives, so a negative code would take 11 bytes (1 tag
        // byte plus 10).
        return requestSourceType != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(4, requestSourceType) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        boolean isMorePage = this.isMorePage;
        if (isMorePage) {
            output.writeBool(1, isMorePage);
        }
        boolean isManualRefresh = this.isManualRefresh;
        if (isManualRefresh) {
            output.writeBool(2, isManualRefresh);
        }
        if (!this.prsid.equals("")) {
            output.writeString(3, this.prsid);
        }
        int requestSourceType = this.requestSourceType;
        if (requestSourceType != 0) {
            output.writeInt32(4, requestSourceType);
        }
        super.writeTo(output);
    }

    public static RecoListParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RecoListParams().mergeFrom(input);
    }

    /**
     * Tags are the field number times 8 plus the wire type: 8 and 16 are the bools of fields 1 and
     * 2, 26 is the string of field 3 and 32 is the varint of field 4.
     */
    public RecoListParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                this.isMorePage = input.readBool();
            } else if (tag != 16) {
                if (tag == 26) {
                    this.prsid = input.readString();
                } else if (tag == 32) {
                    // Accepted codes are 0 to 14 and 16 to 18. Any other value is consumed and
                    // discarded, which leaves the previous requestSourceType in place.
                    int readInt32 = input.readInt32();
                    switch (readInt32) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                            this.requestSourceType = readInt32;
                            break;
                    }
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                // Tag 16, field 2 as a bool, is handled here.
                this.isManualRefresh = input.readBool();
            }
        }
    }
}
