/*
 * Encodes and decodes a message with a string resourceUrl as field 1 and a signed int32 code as
 * field 2 in protobuf nano format. The defaults are an empty string and 0. writeTo omits a field
 * that holds its default, and computeSerializedSize applies the same tests so the two agree.
 * mergeFrom assigns fields as their tags arrive, so a repeated tag keeps the last value.
 */
package com.kuaishou.sf2018.upload.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SFCdnDownloadDetail extends MessageNano {
    private static volatile SFCdnDownloadDetail[] _emptyArray;
    public int code;
    public String resourceUrl;

    public SFCdnDownloadDetail() {
        clear();
    }

    public static SFCdnDownloadDetail[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SFCdnDownloadDetail[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SFCdnDownloadDetail parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SFCdnDownloadDetail(), bytes);
    }

    public SFCdnDownloadDetail clear() {
        this.resourceUrl = "";
        this.code = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // resourceUrl must be non-null here, since equals is called on it directly.
        if (!this.resourceUrl.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.resourceUrl);
        }
        int code = this.code;
        // int32 writes negative values as ten-byte sign-extended varints: code -1 costs 1 tag byte
        // plus 10, so 11 bytes, while code 404 costs 1 plus 2, so 3 bytes.
        return code != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(2, code) : computeSerializedSize;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (!this.resourceUrl.equals("")) {
            codedOutputByteBufferNano.writeString(1, this.resourceUrl);
        }
        int code = this.code;
        if (code != 0) {
            codedOutputByteBufferNano.writeInt32(2, code);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SFCdnDownloadDetail parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SFCdnDownloadDetail().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SFCdnDownloadDetail mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag != 0) {
                if (readTag == 10) {
                    this.resourceUrl = codedInputByteBufferNano.readString();
                } else if (readTag == 16) {
                    this.code = codedInputByteBufferNano.readInt32();
                } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
