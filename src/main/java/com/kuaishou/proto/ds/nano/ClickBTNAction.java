/*
 * Encodes and decodes a protobuf nano message with a string at field 1 and a repeated int64 list
 * at field 2. clear sets the defaults. computeSerializedSize and writeTo both skip an empty string
 * or empty list, so their byte counts must stay in step. mergeFrom reads tags until input ends and
 * appends list values that arrive in either unpacked or packed form. Both parseFrom overloads
 * build a fresh instance and hand it to mergeFrom.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClickBTNAction extends MessageNano {
    /**
     * Holds one shared zero-length array, created on first use under the library's lazy-init lock.
     * It is volatile so the unlocked first check in emptyArray sees a fully built array.
     */
    private static volatile ClickBTNAction[] _emptyArray;
    public String elementName;
    public long[] clickListParams;

    public ClickBTNAction() {
        this.clear();
    }

    public static ClickBTNAction[] emptyArray() {
        if (_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ClickBTNAction[0];
                }
            }
        }

        return _emptyArray;
    }

    public static ClickBTNAction parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ClickBTNAction(), data);
    }

    public ClickBTNAction clear() {
        this.elementName = "";
        this.clickListParams = WireFormatNano.EMPTY_LONG_ARRAY;
        // -1 marks the cached size as stale, so the next size query recomputes it after the reset.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // The empty string is the default and is not written, matching the check in writeTo.
        if (!this.elementName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.elementName);
        }

        if (this.clickListParams != null && this.clickListParams.length > 0) {
            int dataSize = 0;

            int i;
            for(i = 0; i < this.clickListParams.length; ++i) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.clickListParams[i]);
            }

            // Each element is written unpacked with its own one-byte tag (field 2, wire type 0,
            // gives tag 16). The total is therefore the varint payloads plus one byte per element;
            // for example {1, 300} gives 1 + 2 payload bytes plus 2 tag bytes, which is 5.
            i = size + dataSize;
            i += 1 * this.clickListParams.length;
            return i;
        } else {
            return size;
        }
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.elementName.equals("")) {
            output.writeString(1, this.elementName);
        }

        if (this.clickListParams != null && this.clickListParams.length > 0) {
            for(int i = 0; i < this.clickListParams.length; ++i) {
                output.writeInt64(2, this.clickListParams[i]);
            }
        }

        super.writeTo(output);
    }

    public static ClickBTNAction parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new ClickBTNAction()).mergeFrom(input);
    }

    public ClickBTNAction mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        // readTag returns 0 at the end of input, which ends the loop.
        while((tag = input.readTag()) != 0) {
            switch(tag) {
                // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2). A repeated
                // occurrence overwrites the earlier string.
                case 10:
                    this.elementName = input.readString();
                    break;
                case 16:
                    // Counts this entry plus the entries right after it that carry the same tag. A
                    // run of unpacked values is then copied into one new array instead of one per
                    // value.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    int i = this.clickListParams == null ? 0 : this.clickListParams.length;
                    long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.clickListParams, 0, newArray, 0, i);
                    }

                    // Every value but the last is followed by its repeated tag, which readTag
                    // consumes here. The last value is read without it, so the outer loop reads
                    // whatever tag comes next.
                    for(; i < newArray.length - 1; ++i) {
                        newArray[i] = input.readInt64();
                        input.readTag();
                    }

                    newArray[i] = input.readInt64();
                    this.clickListParams = newArray;
                    break;
                // Tag 18 is field 2 in packed form: a length prefix, then varints back to back.
                // pushLimit stops reads at the end of that payload.
                case 18:
                    int limit = input.pushLimit(input.readRawVarint32());
                    int startPos = input.getPosition();

                    // count the packed values first, then rewind and read them
                    int packedLength;
                    for(packedLength = 0; input.getBytesUntilLimit() > 0; ++packedLength) {
                        input.readInt64();
                    }

                    // Counting first lets the array be sized exactly. Existing values are copied
                    // in front, so packed and unpacked runs concatenate in arrival order.
                    input.rewindToPosition(startPos);
                    int index = this.clickListParams == null ? 0 : this.clickListParams.length;
                    long[] packedArray = new long[index + packedLength];
                    if (index != 0) {
                        System.arraycopy(this.clickListParams, 0, packedArray, 0, index);
                    }

                    while(index < packedArray.length) {
                        packedArray[index] = input.readInt64();
                        ++index;
                    }

                    this.clickListParams = packedArray;
                    // Restores the enclosing limit saved by pushLimit.
                    input.popLimit(limit);
                    break;
                default:
                    // Unknown tags are skipped; a false result means an end-group tag, which ends
                    // this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }

        return this;
    }
}
