/*
 * Converts a seven-field message to and from the nano protobuf wire format. clear sets the
 * defaults. computeSerializedSize and writeTo walk the fields in the same order with the same
 * skip-if-default tests. mergeFrom reads tags until the input ends. The repeated photo field nests
 * RepresentPhoto messages, which encode and decode themselves, so the two size and write paths
 * must stay in step for nested output to line up.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoUserParams extends MessageNano {
    /**
     * Shared zero-length array, built lazily by emptyArray under the library lock; volatile so the
     * double-checked read sees a finished array.
     */
    private static volatile RecoUserParams[] _emptyArray;
    public int followLocation;
    public int index;
    public String profileUserId;
    /**
     * Null or empty writes no field 5 entries, and null elements inside the array are skipped by
     * both size and write.
     */
    public RepresentPhoto[] photo;
    public String expTag;
    public String recoOpenLocation;
    public String recoUserId;

    public RecoUserParams() {
        this.clear();
    }

    public static RecoUserParams[] emptyArray() {
        if (null == _emptyArray) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (null == _emptyArray) {
                    _emptyArray = new RecoUserParams[0];
                }
            }
        }

        return _emptyArray;
    }

    public static RecoUserParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RecoUserParams(), data);
    }

    /**
     * String fields must stay non-null, because the size and write code call equals on them;
     * cachedSize -1 marks the size as not yet computed.
     */
    public RecoUserParams clear() {
        this.recoUserId = "";
        this.profileUserId = "";
        this.recoOpenLocation = "";
        this.index = 0;
        this.photo = RepresentPhoto.emptyArray();
        this.followLocation = 0;
        this.expTag = "";
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // An empty string or a zero is neither counted nor written, so it reads back as the
        // default; each test here must match the one in writeTo.
        if (!this.recoUserId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.recoUserId);
        }

        if (!this.profileUserId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.profileUserId);
        }

        if (!this.recoOpenLocation.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.recoOpenLocation);
        }

        if (this.index != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.index);
        }

        if (this.photo != null && this.photo.length > 0) {
            for(int i = 0; i < this.photo.length; ++i) {
                RepresentPhoto element = this.photo[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                }
            }
        }

        if (this.followLocation != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.followLocation);
        }

        if (!this.expTag.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.expTag);
        }

        return size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.recoUserId.equals("")) {
            output.writeString(1, this.recoUserId);
        }

        if (!this.profileUserId.equals("")) {
            output.writeString(2, this.profileUserId);
        }

        if (!this.recoOpenLocation.equals("")) {
            output.writeString(3, this.recoOpenLocation);
        }

        if (this.index != 0) {
            output.writeInt32(4, this.index);
        }

        if (this.photo != null && this.photo.length > 0) {
            for(int i = 0; i < this.photo.length; ++i) {
                RepresentPhoto element = this.photo[i];
                if (element != null) {
                    output.writeMessage(5, element);
                }
            }
        }

        if (this.followLocation != 0) {
            output.writeInt32(6, this.followLocation);
        }

        if (!this.expTag.equals("")) {
            output.writeString(7, this.expTag);
        }

        super.writeTo(output);
    }

    public static RecoUserParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new RecoUserParams()).mergeFrom(input);
    }

    /**
     * Scalar and string fields keep the last value read, while photo entries are appended after
     * any already present.
     */
    public RecoUserParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            // A tag is the field number shifted left three bits plus the wire type, e.g. 18 =
            // 2<<3|2 for profileUserId and 32 = 4<<3|0 for index; 0 means end of input.
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            case 18:
                this.profileUserId = input.readString();
                break;
            case 10:
                this.recoUserId = input.readString();
                break;
            case 32:
                this.index = input.readInt32();
                break;
            case 58:
                this.expTag = input.readString();
                break;
            case 26:
                this.recoOpenLocation = input.readString();
                break;
            case 42:
                // Counts the run of consecutive tag-42 entries without consuming them; e.g. 2
                // existing photos and a run of 3 give an array of 5, with slots 2 to 4 filled
                // below.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                int oldSize = this.photo == null ? 0 : this.photo.length;
                RepresentPhoto[] newArray = new RepresentPhoto[arrayLength + oldSize];
                if (oldSize != 0) {
                    System.arraycopy(this.photo, 0, newArray, 0, oldSize);
                }

                // Each element but the last is followed by reading the next tag, which is the 42
                // already counted; the last is left so the outer loop reads the tag that follows
                // the run.
                for(; oldSize < newArray.length - 1; ++oldSize) {
                    newArray[oldSize] = new RepresentPhoto();
                    input.readMessage(newArray[oldSize]);
                    input.readTag();
                }

                newArray[oldSize] = new RepresentPhoto();
                input.readMessage(newArray[oldSize]);
                this.photo = newArray;
                break;
            // Only values 0 to 4 are stored; any other value is read and dropped, leaving
            // followLocation unchanged.
            case 48:
                int value = input.readInt32();
                switch(value) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    this.followLocation = value;
                default:
                    break;
                }
                break;
            default:
                // Unknown tags are skipped; when this returns false, parsing stops and the message
                // built so far is returned.
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
