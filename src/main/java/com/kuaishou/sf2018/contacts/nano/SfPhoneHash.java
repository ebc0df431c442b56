/*
 * Carries two string fields, prefix as field 1 and suffix as field 2, and encodes and decodes them
 * in protobuf nano format. Empty strings are the defaults: clear sets both to empty, and writeTo
 * and computeSerializedSize omit any field equal to empty, so an all-empty message encodes to zero
 * bytes. mergeFrom assigns each field as its tag arrives, so when a tag repeats the last value
 * wins.
 */
package com.kuaishou.sf2018.contacts.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SfPhoneHash extends MessageNano {
    private static volatile SfPhoneHash[] _emptyArray;
    public String prefix;
    public String suffix;

    public SfPhoneHash() {
        clear();
    }

    public static SfPhoneHash[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SfPhoneHash[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SfPhoneHash parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SfPhoneHash(), bytes);
    }

    /**
     * Also used by the constructor, so every instance starts with both strings non-null and the
     * size marked as unknown.
     */
    public SfPhoneHash clear() {
        this.prefix = "";
        this.suffix = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // prefix and suffix are dereferenced without a null check, so a caller must not assign
        // null to either.
        if (!this.prefix.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.prefix);
        }
        return !this.suffix.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(2, this.suffix) : computeSerializedSize;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (!this.prefix.equals("")) {
            codedOutputByteBufferNano.writeString(1, this.prefix);
        }
        if (!this.suffix.equals("")) {
            codedOutputByteBufferNano.writeString(2, this.suffix);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SfPhoneHash parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SfPhoneHash().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SfPhoneHash mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag != 0) {
                // 10 is field 1 and 18 is field 2, both with wire type 2 (length-delimited); a tag
                // of 0 means the input is exhausted.
                if (readTag == 10) {
                    this.prefix = codedInputByteBufferNano.readString();
                } else if (readTag == 18) {
                    this.suffix = codedInputByteBufferNano.readString();
                } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
