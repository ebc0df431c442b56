/*
 * Holds one photo reference as two strings and an int, and converts it to and from the protobuf
 * wire format. clear sets every field to its default, so a new or reused instance starts from
 * empty strings and zero. computeSerializedSize and writeTo emit fields 1 to 3 only when they
 * differ from those defaults, and mergeFrom reads them back by tag until the input ends.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RepresentPhoto extends MessageNano {
    /**
     * Shared zero-length array, created lazily under the library's lock; volatile plus the second
     * null check ensures one instance is published even when threads race on first use.
     */
    private static volatile RepresentPhoto[] _emptyArray;
    public String liveId;
    public String photoId;
    public int index;

    public static RepresentPhoto[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RepresentPhoto[0];
                }
            }
        }
        return _emptyArray;
    }

    public RepresentPhoto() {
        super();
        clear();
    }

    public static RepresentPhoto parseFrom(final byte[] param) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RepresentPhoto(), param);
    }

    public RepresentPhoto clear() {
        photoId = "";
        index = 0;
        liveId = "";
        // -1 marks the cached serialized size as stale, so the next size query recomputes it
        // instead of reusing a value from before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Fields holding their default value are omitted; each condition here must match the one
        // in writeTo, or the computed size will not equal the bytes actually written.
        if (!photoId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, photoId);
        }

        if (index != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, index);
        }

        if (!liveId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, liveId);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!photoId.equals("")) {
            output.writeString(1, photoId);
        }

        if (index != 0) {
            output.writeInt32(2, index);
        }

        if (!liveId.equals("")) {
            output.writeString(3, liveId);
        }
        super.writeTo(output);
    }

    public static RepresentPhoto parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new RepresentPhoto().mergeFrom(input);
    }

    @Override
    public RepresentPhoto mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();

            // A tag is the field number shifted left three bits plus the wire type: 10 is field 1
            // length-delimited, 16 is field 2 varint, 26 is field 3 length-delimited, and 0 means
            // the input is exhausted.
            switch (tag) {
                case 0: {
                    return this;
                }
                case 10: {
                    photoId = input.readString();
                    continue;
                }
                case 16: {
                    index = input.readInt32();
                    continue;
                }
                case 26: {
                    liveId = input.readString();
                    continue;
                }
                default: {
                    // Unrecognised fields are skipped; parsing returns early only when the skip
                    // reports an end-group marker.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
