/*
 * Holds photoId, authorId, the strings sPhotoId and sAuthorId, and a list of sourcePage ints as a
 * protobuf nano message. computeSerializedSize and writeTo go through the fields in the same order
 * and skip the same defaults, so the computed size matches the bytes written. mergeFrom reads tags
 * until the input ends. It overwrites the scalar fields and appends to sourcePage, which it
 * accepts in both unpacked and packed form.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PhotoParam extends MessageNano {
    /**
     * Zero-length array returned by emptyArray. It is created once under the library lock and
     * published through volatile, so every caller shares one instance.
     */
    private static volatile PhotoParam[] _emptyArray;
    public long authorId;
    public long photoId;
    public String sAuthorId;
    public String sPhotoId;
    public int[] sourcePage;

    public PhotoParam() {
        clear();
    }

    public static PhotoParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new PhotoParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public static PhotoParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PhotoParam(), data);
    }

    public static PhotoParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new PhotoParam().mergeFrom(input);
    }

    /**
     * Strings reset to empty, never null, because the size and write paths call equals on them.
     * sourcePage gets the library's shared empty array, and a cachedSize of -1 marks any stored
     * size as stale.
     */
    public PhotoParam clear() {
        this.photoId = 0;
        this.authorId = 0;
        this.sourcePage = WireFormatNano.EMPTY_INT_ARRAY;
        this.sPhotoId = "";
        this.sAuthorId = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.photoId != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(1, this.photoId);
        }
        if (this.authorId != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(2, this.authorId);
        }
        if (this.sourcePage != null && this.sourcePage.length > 0) {
            int dataSize = 0;
            int i = 0;
            while (i < this.sourcePage.length) {
                dataSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(this.sourcePage[i]);
                i++;
            }
            // Each element was written with its own one-byte field-3 tag, so one byte per element
            // is added to the varint payloads. For sourcePage {1, 200} that is 1 + 2 payload bytes
            // plus 2 tag bytes, 5 bytes.
            size = (size + dataSize) + (this.sourcePage.length * 1);
        }
        if (!this.sPhotoId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.sPhotoId);
        }
        if (this.sAuthorId.equals("")) {
            return size;
        }
        return size + CodedOutputByteBufferNano.computeStringSize(5, this.sAuthorId);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.photoId != 0) {
            output.writeUInt64(1, this.photoId);
        }
        if (this.authorId != 0) {
            output.writeUInt64(2, this.authorId);
        }
        if (this.sourcePage != null && this.sourcePage.length > 0) {
            int i = 0;
            while (i < this.sourcePage.length) {
                output.writeUInt32(3, this.sourcePage[i]);
                i++;
            }
        }
        if (!this.sPhotoId.equals("")) {
            output.writeString(4, this.sPhotoId);
        }
        if (!this.sAuthorId.equals("")) {
            output.writeString(5, this.sAuthorId);
        }
        super.writeTo(output);
    }

    @Override
    public PhotoParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                int i;
                int arrayLength;
                int length;
                int[] newArray;
                // A tag is field * 8 + wire type. So 8, 16 and 24 are varint fields 1, 2 and 3,
                // while 26, 34 and 42 are length-delimited fields 3, 4 and 5.
                if (tag == 8) {
                    this.photoId = input.readUInt64();
                } else if (tag == 16) {
                    this.authorId = input.readUInt64();
                } else if (tag == 24) {
                    // Unpacked run: the helper counts the consecutive field-3 tags, including the
                    // one just read, and the array grows by that many. With 2 existing values and
                    // a run of 3, it grows to 5 and slots 2 to 4 are filled.
                    i = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    arrayLength = this.sourcePage == null ? 0 : this.sourcePage.length;
                    newArray = new int[(arrayLength + i)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.sourcePage, 0, newArray, 0, arrayLength);
                    }
                    i = arrayLength;
                    // The next field-3 tag is consumed between values. The last value is read
                    // after the loop, which leaves the following tag for the outer readTag.
                    while (i < newArray.length - 1) {
                        newArray[i] = input.readUInt32();
                        input.readTag();
                        i++;
                    }
                    newArray[i] = input.readUInt32();
                    this.sourcePage = newArray;
                } else if (tag == 26) {
                    // Packed form: the length prefix becomes a read limit so counting stays inside
                    // this block. The old limit is kept for popLimit.
                    length = input.pushLimit(input.readRawVarint32());
                    arrayLength = input.getPosition();
                    i = 0;
                    // count the packed values first, then rewind and read them
                    while (input.getBytesUntilLimit() > 0) {
                        input.readUInt32();
                        i++;
                    }
                    // The read goes back to the first packed value so the values can be read again
                    // into an array sized as old length plus count.
                    input.rewindToPosition(arrayLength);
                    arrayLength = this.sourcePage == null ? 0 : this.sourcePage.length;
                    newArray = new int[(arrayLength + i)];
                    if (arrayLength != 0) {
                        System.arraycopy(this.sourcePage, 0, newArray, 0, arrayLength);
                    }
                    while (arrayLength < newArray.length) {
                        newArray[arrayLength] = input.readUInt32();
                        arrayLength++;
                    }
                    this.sourcePage = newArray;
                    input.popLimit(length);
                } else if (tag == 34) {
                    this.sPhotoId = input.readString();
                } else if (tag == 42) {
                    this.sAuthorId = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
