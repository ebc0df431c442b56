/*
 * Encodes a two-field photo entry, a string id and an int index, used as the element type of
 * RecoUserParams.photo. clear sets defaults, computeSerializedSize and writeTo skip default values
 * in the same order, and mergeFrom reads tags until input ends, keeping the last value for each
 * field.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RepresentPhoto extends MessageNano {
    /**
     * Lazily created shared empty array, which RecoUserParams.clear uses as the default photo list
     * so resets allocate nothing.
     */
    private static volatile RepresentPhoto[] _emptyArray;
    public int index;
    public String photoId;

    public RepresentPhoto() {
        this.clear();
    }

    public static RepresentPhoto[] emptyArray() {
        if (null == _emptyArray) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (null == _emptyArray) {
                    _emptyArray = new RepresentPhoto[0];
                }
            }
        }

        return _emptyArray;
    }

    public static RepresentPhoto parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RepresentPhoto(), data);
    }

    /**
     * photoId must stay non-null, since equals is called on it when sizing and writing.
     */
    public RepresentPhoto clear() {
        this.photoId = "";
        this.index = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.photoId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.photoId);
        }

        if (this.index != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, this.index);
        }

        return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.photoId.equals("")) {
            output.writeString(1, this.photoId);
        }

        if (this.index != 0) {
            output.writeInt32(2, this.index);
        }

        super.writeTo(output);
    }

    public static RepresentPhoto parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new RepresentPhoto()).mergeFrom(input);
    }

    public RepresentPhoto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            // Tag 10 is field 1 length-delimited (1<<3|2) and tag 16 is field 2 varint (2<<3|0);
            // other tags are skipped, and parsing stops when parseUnknownField returns false.
            switch(tag) {
            case 0:
                return this;
            case 10:
                this.photoId = input.readString();
                break;
            case 16:
                this.index = input.readInt32();
                break;
            default:
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
