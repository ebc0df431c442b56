/*
 * Holds a recommended-user entry: three id and location strings, an int index, a list of
 * RepresentPhoto messages and a followLocation code, encoded as a protobuf nano message.
 * computeSerializedSize and writeTo go through the fields in number order and skip defaults and
 * null photo entries, so the computed size and the bytes agree. mergeFrom overwrites the scalar
 * and string fields, appends each run of field-5 messages to photo, and keeps followLocation only
 * for codes 0 to 4.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoUserParams extends MessageNano {
    private static volatile RecoUserParams[] _emptyArray;
    public int followLocation;
    public int index;
    /**
     * Defaults to the shared array from RepresentPhoto.emptyArray. mergeFrom builds a new array
     * whenever it appends, so it never writes into that shared instance.
     */
    public RepresentPhoto[] photo;
    public String profileUserId;
    public String recoOpenLocation;
    public String recoUserId;

    public RecoUserParams() {
        clear();
    }

    public static RecoUserParams[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RecoUserParams[0];
                }
            }
        }
        return _emptyArray;
    }

    public static RecoUserParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RecoUserParams(), data);
    }

    public static RecoUserParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RecoUserParams().mergeFrom(input);
    }

    public RecoUserParams clear() {
        this.recoUserId = "";
        this.profileUserId = "";
        this.recoOpenLocation = "";
        this.index = 0;
        this.photo = RepresentPhoto.emptyArray();
        this.followLocation = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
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
        // Null elements are skipped here and in writeTo alike. Each present element costs a tag
        // byte, a length varint and its own serialized size.
        if (this.photo != null && this.photo.length > 0) {
            for (int i = 0; i < this.photo.length; i++) {
                RepresentPhoto element = this.photo[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                }
            }
        }
        if (this.followLocation != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(6, this.followLocation);
        }
        return size;
    }

    @Override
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
            for (int i = 0; i < this.photo.length; i++) {
                RepresentPhoto element = this.photo[i];
                if (element != null) {
                    output.writeMessage(5, element);
                }
            }
        }
        if (this.followLocation != 0) {
            output.writeInt32(6, this.followLocation);
        }
        super.writeTo(output);
    }

    @Override
    public RecoUserParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Tags 10, 18, 26 and 42 are length-delimited fields 1, 2, 3 and 5, while 32 and
                // 48 are varint fields 4 and 6.
                if (tag == 10) {
                    this.recoUserId = input.readString();
                } else if (tag == 18) {
                    this.profileUserId = input.readString();
                } else if (tag == 26) {
                    this.recoOpenLocation = input.readString();
                } else if (tag == 32) {
                    this.index = input.readInt32();
                } else if (tag == 42) {
                    // Counts the consecutive field-5 tags, starting with the current one, and
                    // grows photo by that many with the existing messages kept in front. With 1
                    // existing photo and a run of 2, the new array has 3 slots and slots 1 and 2
                    // are filled.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    int i = this.photo == null ? 0 : this.photo.length;
                    RepresentPhoto[] newArray = new RepresentPhoto[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(this.photo, 0, newArray, 0, i);
                    }
                    while (i < newArray.length - 1) {
                        newArray[i] = new RepresentPhoto();
                        input.readMessage(newArray[i]);
                        // Consumes the field-5 tag in front of the next message. The last message
                        // is read after the loop, so the tag after the run is left for the outer
                        // readTag.
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new RepresentPhoto();
                    input.readMessage(newArray[i]);
                    this.photo = newArray;
                } else if (tag == 48) {
                    int value = input.readInt32();
                    // Codes outside 0 to 4 are read and discarded, which leaves followLocation
                    // unchanged.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.followLocation = value;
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
