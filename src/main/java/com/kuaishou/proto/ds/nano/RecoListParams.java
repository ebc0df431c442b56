/*
 * Carries two boolean flags, a prsid string and an int userRecoPortal code as a protobuf nano
 * message. Fields that hold their defaults (false, empty string, 0) are left out of both the size
 * and the written bytes, in the same field order, so the two agree. mergeFrom overwrites each
 * field as its tag arrives and keeps userRecoPortal only for codes 0 to 24.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoListParams extends MessageNano {
    private static volatile RecoListParams[] _emptyArray;
    public boolean isManualRefresh;
    public boolean isMorePage;
    public String prsid;
    public int userRecoPortal;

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

    public static RecoListParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RecoListParams().mergeFrom(input);
    }

    /**
     * prsid must stay non-null, because computeSerializedSize and writeTo call equals on it, so it
     * resets to an empty string.
     */
    public RecoListParams clear() {
        this.isMorePage = false;
        this.isManualRefresh = false;
        this.prsid = "";
        this.userRecoPortal = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.isMorePage) {
            // A true flag takes 2 bytes, one tag byte and one value byte. False is the default and
            // is never written.
            size += CodedOutputByteBufferNano.computeBoolSize(1, this.isMorePage);
        }
        if (this.isManualRefresh) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.isManualRefresh);
        }
        if (!this.prsid.equals("")) {
            // A string's size counts the tag, a length varint and the UTF-8 bytes, so a prsid of
            // "ab" takes 1 + 1 + 2 = 4 bytes.
            size += CodedOutputByteBufferNano.computeStringSize(3, this.prsid);
        }
        if (this.userRecoPortal != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(4, this.userRecoPortal);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.isMorePage) {
            output.writeBool(1, this.isMorePage);
        }
        if (this.isManualRefresh) {
            output.writeBool(2, this.isManualRefresh);
        }
        if (!this.prsid.equals("")) {
            output.writeString(3, this.prsid);
        }
        if (this.userRecoPortal != 0) {
            output.writeInt32(4, this.userRecoPortal);
        }
        super.writeTo(output);
    }

    @Override
    public RecoListParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Tags 8, 16 and 32 are varint fields 1, 2 and 4, and 26 is the length-delimited
                // string in field 3.
                if (tag == 8) {
                    this.isMorePage = input.readBool();
                } else if (tag == 16) {
                    this.isManualRefresh = input.readBool();
                } else if (tag == 26) {
                    this.prsid = input.readString();
                } else if (tag == 32) {
                    // A code outside 0 to 24 is consumed and ignored, so reading 25 leaves
                    // userRecoPortal as it was.
                    int value = input.readInt32();
                    switch (value) {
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
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            this.userRecoPortal = value;
                            break;
                        default:
                            break;
                    }
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
