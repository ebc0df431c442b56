/*
 * Serializes and parses a protobuf nano message whose only field is a repeated uint32 list at
 * field 1. writeTo emits each element with its own tag 8 (unpacked), and computeSerializedSize
 * counts exactly those bytes. mergeFrom appends values read in unpacked (tag 8) or packed (tag 10)
 * form to the current array. Both parseFrom overloads start from a cleared instance, so the array
 * begins empty.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class OtherSourceParam extends MessageNano {
    /**
     * Holds one shared zero-length array, built once under the library lock. It is volatile so the
     * unlocked check in emptyArray is sound.
     */
    private static volatile OtherSourceParam[] _emptyArray;
    public int[] sourcePage;

    public OtherSourceParam() {
        this.clear();
    }

    public static OtherSourceParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new OtherSourceParam[0];
                }
            }
        }

        return _emptyArray;
    }

    public static OtherSourceParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new OtherSourceParam(), data);
    }

    public OtherSourceParam clear() {
        // An empty list is the default; -1 forces the size to be recomputed.
        this.sourcePage = WireFormatNano.EMPTY_INT_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.sourcePage != null && this.sourcePage.length > 0) {
            int dataSize = 0;

            int i;
            for(i = 0; i < this.sourcePage.length; ++i) {
                dataSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(this.sourcePage[i]);
            }

            // The total is the varint payloads plus one tag byte per element. For example, {1,
            // 128} gives 1 + 2 payload bytes plus 2 tag bytes, which is 5.
            i = size + dataSize;
            i += 1 * this.sourcePage.length;
            return i;
        } else {
            return size;
        }
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // An empty or null list writes nothing.
        if (this.sourcePage != null && this.sourcePage.length > 0) {
            for(int i = 0; i < this.sourcePage.length; ++i) {
                output.writeUInt32(1, this.sourcePage[i]);
            }
        }

        super.writeTo(output);
    }

    public static OtherSourceParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new OtherSourceParam()).mergeFrom(input);
    }

    public OtherSourceParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        while((tag = input.readTag()) != 0) {
            switch(tag) {
                case 8:
                    // Counts this entry and the entries right after it that carry tag 8, so the
                    // whole run is copied into one array.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    int i = this.sourcePage == null ? 0 : this.sourcePage.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.sourcePage, 0, newArray, 0, i);
                    }

                    // Every value but the last is followed by its tag, which is consumed here. The
                    // last is read without it, leaving the next tag for the outer loop.
                    for(; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readUInt32();
                        input.readTag();
                    }

                    newArray[i] = input.readUInt32();
                    this.sourcePage = newArray;
                    break;
                case 10:
                    // Tag 10 is field 1 packed: a byte length, then varints. The reads stay inside
                    // that length.
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();

                    // count the packed values first, then rewind and read them
                    int packedLength;
                    for(packedLength = 0; input.getBytesUntilLimit() > 0; ++packedLength) {
                        input.readUInt32();
                    }

                    // The first pass only counts values. Rewinding lets the second pass fill an
                    // exactly sized array that keeps the earlier entries in front.
                    input.rewindToPosition(startPos);
                    int index = this.sourcePage == null ? 0 : this.sourcePage.length;
                    int[] packedArray = new int[index + packedLength];
                    if (index != 0) {
                        System.arraycopy(this.sourcePage, 0, packedArray, 0, index);
                    }

                    while(index < packedArray.length) {
                        packedArray[index] = input.readUInt32();
                        ++index;
                    }

                    this.sourcePage = packedArray;
                    // Restores the enclosing limit saved by pushLimit.
                    input.popLimit(limit);
                    break;
                default:
                    // Unknown tags are skipped; false means an end-group tag, which ends this
                    // message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }

        return this;
    }
}
