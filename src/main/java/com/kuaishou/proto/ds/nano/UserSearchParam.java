/*
 * Wraps a single keyword string and converts it to and from the protobuf wire format as field 1.
 * clear sets it to empty, and serialization omits an empty keyword, so a cleared message adds no
 * bytes of its own beyond what the base class writes. mergeFrom reads tags until the input ends,
 * keeping the last field-1 value if it appears more than once.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class UserSearchParam extends MessageNano {
    /**
     * Shared zero-length array, lazily created once under the library lock; volatile with the
     * second null check keeps racing threads from publishing separate instances.
     */
    private static volatile UserSearchParam[] _emptyArray;
    public String keyword;

    public static UserSearchParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserSearchParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserSearchParam() {
        super();
        clear();
    }

    public static UserSearchParam parseFrom(final byte[] param) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserSearchParam(), param);
    }

    public UserSearchParam clear() {
        keyword = "";
        // -1 marks the cached serialized size as stale so it is recomputed on the next query.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // keyword must be non-null here, and this condition must match writeTo so the computed
        // size equals the bytes written.
        if (!keyword.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, keyword);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!keyword.equals("")) {
            output.writeString(1, keyword);
        }
        super.writeTo(output);
    }

    public static UserSearchParam parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new UserSearchParam().mergeFrom(input);
    }

    @Override
    public UserSearchParam mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();

            switch (tag) {
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 with the length-delimited wire type; each later occurrence
                // overwrites the earlier value.
                case 10: {
                    keyword = input.readString();
                    continue;
                }
                default: {
                    // Unknown fields are skipped; the loop returns early only when the skip
                    // reports an end-group marker.
                    if (!WireFormatNano.parseUnknownField(
                            input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
