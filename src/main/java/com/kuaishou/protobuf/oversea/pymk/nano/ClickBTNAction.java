/*
 * Holds a text value and a list of 64-bit integers and converts them to and from the protobuf wire
 * format as field 1 (string) and field 2 (repeated int64). The defaults set by clear() decide what
 * both computeSerializedSize() and writeTo() skip, and those two methods must agree byte for byte.
 * mergeFrom() accepts field 2 either as one tag per value or as one packed, length-prefixed block.
 * Either way it appends to the values the list already holds.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClickBTNAction extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray(). It is volatile so that the double-checked
     * lazy creation under the library lock publishes it safely to other threads.
     */
    private static volatile ClickBTNAction[] _emptyArray;
    public long[] clickListParams;
    public String elementName;

    public ClickBTNAction() {
        clear();
    }

    public static ClickBTNAction[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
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

    /**
     * Resets every field to its default, which the constructor relies on. A cachedSize of -1 marks
     * any previously computed size as stale, so it will be recomputed.
     */
    public ClickBTNAction clear() {
        this.elementName = "";
        this.clickListParams = WireFormatNano.EMPTY_LONG_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (!this.elementName.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.elementName);
        }
        long[] params = this.clickListParams;
        if (params == null || params.length <= 0) {
            return computeSerializedSize;
        }
        int i = 0;
        int dataSize = 0;
        while (true) {
            long[] currentParams = this.clickListParams;
            if (i >= currentParams.length) {
                // one tag byte per element
                return computeSerializedSize + dataSize + (currentParams.length * 1);
            }
            // Each value is a varint: 0 to 127 take 1 byte and a negative value takes 10. For {1,
            // 300}, dataSize is 1 + 2 = 3, and two tag bytes bring the total to 5.
            dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(currentParams[i]);
            i++;
        }
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.elementName.equals("")) {
            output.writeString(1, this.elementName);
        }
        long[] params = this.clickListParams;
        if (params != null && params.length > 0) {
            int i = 0;
            while (true) {
                long[] currentParams = this.clickListParams;
                if (i >= currentParams.length) {
                    break;
                }
                // Writes the values unpacked, with one tag 16 before each. The
                // one-tag-byte-per-element count in computeSerializedSize() assumes this layout.
                output.writeInt64(2, currentParams[i]);
                i++;
            }
        }
        super.writeTo(output);
    }

    public static ClickBTNAction parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ClickBTNAction().mergeFrom(input);
    }

    /**
     * Reads tags until the end of input (tag 0). It overwrites elementName and appends to
     * clickListParams. Tag 10 is field 1 length-delimited, 16 is field 2 as a varint and 18 is
     * field 2 packed.
     */
    public ClickBTNAction mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag != 10) {
                if (tag == 16) {
                    // Counts how many tag-16 values follow in a row, this one included, so the
                    // array grows only once. For example, 2 existing values plus 3 incoming give a
                    // 5-slot array filled at indices 2 to 4.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    long[] oldParams = this.clickListParams;
                    int length = oldParams == null ? 0 : oldParams.length;
                    long[] newParams = new long[(arrayLength + length)];
                    if (length != 0) {
                        System.arraycopy(oldParams, 0, newParams, 0, length);
                    }
                    while (length < newParams.length - 1) {
                        newParams[length] = input.readInt64();
                        // Consumes the repeated tag 16 between values. The last value is read
                        // after the loop, so the tag that follows the run is left for the outer
                        // readTag().
                        input.readTag();
                        length++;
                    }
                    newParams[length] = input.readInt64();
                    this.clickListParams = newParams;
                } else if (tag != 18) {
                    // Skips a field this message does not know. A false return, which means an
                    // end-group tag, ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    // packed encoding: count the values first, then read them
                    int pushLimit = input.pushLimit(input.readRawVarint32());
                    int position = input.getPosition();
                    int count = 0;
                    // The first pass only counts varints up to the pushed limit; for example, 3
                    // bytes holding 1 and 300 count 2. The position is then rewound so the second
                    // pass can fill an array of exactly the right size.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        count++;
                    }
                    input.rewindToPosition(position);
                    long[] oldPacked = this.clickListParams;
                    int packedIndex = oldPacked == null ? 0 : oldPacked.length;
                    long[] newPacked = new long[(count + packedIndex)];
                    if (packedIndex != 0) {
                        System.arraycopy(oldPacked, 0, newPacked, 0, packedIndex);
                    }
                    while (packedIndex < newPacked.length) {
                        newPacked[packedIndex] = input.readInt64();
                        packedIndex++;
                    }
                    this.clickListParams = newPacked;
                    // Restores the enclosing limit so that reading continues after the packed
                    // block.
                    input.popLimit(pushLimit);
                }
            } else {
                this.elementName = input.readString();
            }
        }
    }
}
