/*
 * Encodes and decodes a protobuf nano message with two strings (fields 1 and 5), two unsigned
 * 64-bit ids (fields 2 and 3) and a repeated uint32 list (field 4). The encoder writes fields in
 * number order, leaves out default values and writes list entries unpacked, one tag each;
 * computeSerializedSize counts exactly those bytes. mergeFrom accepts the list in unpacked (tag
 * 32) or packed (tag 34) form. It appends to whatever the array already holds, so merging twice
 * concatenates the lists.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LiveStreamParam extends MessageNano {
    /**
     * Holds one shared zero-length array, created lazily under the library lock. It is volatile
     * for the double-checked read in emptyArray.
     */
    private static volatile LiveStreamParam[] _emptyArray;
    public String strLiveId;
    public long liveId;
    public long ownerId;
    public int[] sourcePage;
    public String sOwnerId;

    public LiveStreamParam() {
        this.clear();
    }

    public static LiveStreamParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LiveStreamParam[0];
                }
            }
        }

        return _emptyArray;
    }

    public static LiveStreamParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LiveStreamParam(), data);
    }

    public LiveStreamParam clear() {
        this.strLiveId = "";
        this.liveId = 0L;
        this.ownerId = 0L;
        // Starts as the library's shared empty array, which the encoder treats the same as an
        // absent list.
        this.sourcePage = WireFormatNano.EMPTY_INT_ARRAY;
        this.sOwnerId = "";
        // -1 marks the cached size as stale.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.strLiveId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.strLiveId);
        }

        if (this.liveId != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.liveId);
        }

        if (this.ownerId != 0L) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, this.ownerId);
        }

        if (this.sourcePage != null && this.sourcePage.length > 0) {
            int dataSize = 0;

            int i;
            for(i = 0; i < this.sourcePage.length; ++i) {
                dataSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(this.sourcePage[i]);
            }

            // Adds one tag byte per element, since tag 32 fits in one byte. For example, {5, 200}
            // costs 1 + 2 payload bytes plus 2 tag bytes, which is 5. The sum is kept in size
            // rather than returned because field 5 still follows.
            i = size + dataSize;
            i += 1 * this.sourcePage.length;
            size = i;
        }

        if (!this.sOwnerId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.sOwnerId);
        }

        return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.strLiveId.equals("")) {
            output.writeString(1, this.strLiveId);
        }

        if (this.liveId != 0L) {
            output.writeUInt64(2, this.liveId);
        }

        if (this.ownerId != 0L) {
            output.writeUInt64(3, this.ownerId);
        }

        // Writes each element with its own field-4 tag (unpacked), matching the
        // one-byte-per-element count in computeSerializedSize.
        if (this.sourcePage != null && this.sourcePage.length > 0) {
            for(int i = 0; i < this.sourcePage.length; ++i) {
                output.writeUInt32(4, this.sourcePage[i]);
            }
        }

        if (!this.sOwnerId.equals("")) {
            output.writeString(5, this.sOwnerId);
        }

        super.writeTo(output);
    }

    public static LiveStreamParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new LiveStreamParam()).mergeFrom(input);
    }

    public LiveStreamParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        while((tag = input.readTag()) != 0) {
            switch(tag) {
                case 10:
                    this.strLiveId = input.readString();
                    break;
                case 16:
                    this.liveId = input.readUInt64();
                    break;
                case 24:
                    this.ownerId = input.readUInt64();
                    break;
                case 32:
                    // Counts this entry and the entries right after it with the same tag, so a run
                    // of unpacked values grows the array once.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                    int i = this.sourcePage == null ? 0 : this.sourcePage.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.sourcePage, 0, newArray, 0, i);
                    }

                    // Each value except the last is followed by its repeated tag, which is
                    // consumed here. The final value is read without one, so the outer loop sees
                    // the next real tag.
                    for(; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readUInt32();
                        input.readTag();
                    }

                    newArray[i] = input.readUInt32();
                    this.sourcePage = newArray;
                    break;
                case 34:
                    // Tag 34 is field 4 packed: a byte length, then varints. pushLimit confines
                    // the reads below to that length.
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();

                    // count the packed values first, then rewind and read them
                    int packedLength;
                    for(packedLength = 0; input.getBytesUntilLimit() > 0; ++packedLength) {
                        input.readUInt32();
                    }

                    // Values are counted in one pass, and the position is then rewound so they can
                    // be read into an array of the exact size. Old entries stay in front.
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
                    // Restores the enclosing limit returned by pushLimit.
                    input.popLimit(limit);
                    break;
                case 42:
                    this.sOwnerId = input.readString();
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
