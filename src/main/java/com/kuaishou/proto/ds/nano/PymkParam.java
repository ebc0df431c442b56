/*
 * Wraps a single int32, recoReason, as a protobuf nano message: cleared to 0, written as field 1
 * only when nonzero, and read back from tag 8.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PymkParam extends MessageNano {
    private static volatile PymkParam[] _emptyArray;
    /**
     * Unlike the range-checked codes in the other messages, mergeFrom accepts any int32 value
     * here.
     */
    public int recoReason;

    public PymkParam() {
        clear();
    }

    public static PymkParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new PymkParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public static PymkParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PymkParam(), data);
    }

    public static PymkParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new PymkParam().mergeFrom(input);
    }

    public PymkParam clear() {
        this.recoReason = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Zero is the default and adds nothing. A value of 7 costs 2 bytes, a tag plus a one-byte
        // varint, while a negative value is sign-extended to a ten-byte varint, 11 bytes in all.
        if (this.recoReason != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(1, this.recoReason);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.recoReason != 0) {
            output.writeInt32(1, this.recoReason);
        }
        super.writeTo(output);
    }

    @Override
    public PymkParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Field 1 in varint form; a later occurrence overwrites the earlier value.
                if (tag == 8) {
                    this.recoReason = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
