/*
 * Carries one publish request: a context string, three unsigned counts (videoWidth, videoHeight,
 * failureTimes) and up to four nested SFCdnResponseInfo messages, numbered as protobuf fields 1 to
 * 8. The nested messages are optional and start as null. writeTo emits only those that are set,
 * each as a length-delimited record whose length prefix comes from that child's computed size, so
 * each child must report a size that matches its own writeTo. computeSerializedSize applies the
 * same presence tests in the same field order. mergeFrom reads tags in any order and builds a
 * child message only when its tag first appears.
 */
package com.kuaishou.sf2018.upload.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SFUploadPublishRequest extends MessageNano {
    private static volatile SFUploadPublishRequest[] _emptyArray;
    /**
     * The four SFCdnResponseInfo fields are independent: cover is field 5, video 6, config 7 and
     * face 8, and null means absent on the wire.
     */
    public SFCdnResponseInfo configResponseInfo;
    public String context;
    public SFCdnResponseInfo coverResponseInfo;
    public SFCdnResponseInfo faceResponseInfo;
    /**
     * Written as uint32; 0 is the default and is not encoded, so zero failures and an unset count
     * look the same after decoding.
     */
    public int failureTimes;
    public int videoHeight;
    public SFCdnResponseInfo videoResponseInfo;
    public int videoWidth;

    public SFUploadPublishRequest() {
        clear();
    }

    public static SFUploadPublishRequest[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SFUploadPublishRequest[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SFUploadPublishRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SFUploadPublishRequest(), bytes);
    }

    /**
     * Resets the scalars to their defaults and drops the nested messages rather than clearing
     * them, so objects a caller still holds are left unchanged.
     */
    public SFUploadPublishRequest clear() {
        this.context = "";
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.failureTimes = 0;
        this.coverResponseInfo = null;
        this.videoResponseInfo = null;
        this.configResponseInfo = null;
        this.faceResponseInfo = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (!this.context.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.context);
        }
        // Example: videoWidth 720 is tag byte 16 plus a two-byte varint, so 3 bytes; a width of 0
        // adds nothing.
        int videoWidth = this.videoWidth;
        if (videoWidth != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(2, videoWidth);
        }
        int videoHeight = this.videoHeight;
        if (videoHeight != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(3, videoHeight);
        }
        int failureTimes = this.failureTimes;
        if (failureTimes != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(4, failureTimes);
        }
        SFCdnResponseInfo coverResponseInfo = this.coverResponseInfo;
        if (coverResponseInfo != null) {
            // A nested message costs its tag byte, the varint of its size and the size itself;
            // computeMessageSize stores the child's size in its cached size, which writeMessage
            // later reads for the length prefix.
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, coverResponseInfo);
        }
        SFCdnResponseInfo videoResponseInfo = this.videoResponseInfo;
        if (videoResponseInfo != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(6, videoResponseInfo);
        }
        SFCdnResponseInfo configResponseInfo = this.configResponseInfo;
        if (configResponseInfo != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(7, configResponseInfo);
        }
        SFCdnResponseInfo faceResponseInfo = this.faceResponseInfo;
        return faceResponseInfo != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(8, faceResponseInfo) : computeSerializedSize;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        if (!this.context.equals("")) {
            codedOutputByteBufferNano.writeString(1, this.context);
        }
        int videoWidth = this.videoWidth;
        if (videoWidth != 0) {
            codedOutputByteBufferNano.writeUInt32(2, videoWidth);
        }
        int videoHeight = this.videoHeight;
        if (videoHeight != 0) {
            codedOutputByteBufferNano.writeUInt32(3, videoHeight);
        }
        int failureTimes = this.failureTimes;
        if (failureTimes != 0) {
            codedOutputByteBufferNano.writeUInt32(4, failureTimes);
        }
        SFCdnResponseInfo coverResponseInfo = this.coverResponseInfo;
        if (coverResponseInfo != null) {
            codedOutputByteBufferNano.writeMessage(5, coverResponseInfo);
        }
        SFCdnResponseInfo videoResponseInfo = this.videoResponseInfo;
        if (videoResponseInfo != null) {
            codedOutputByteBufferNano.writeMessage(6, videoResponseInfo);
        }
        SFCdnResponseInfo configResponseInfo = this.configResponseInfo;
        if (configResponseInfo != null) {
            codedOutputByteBufferNano.writeMessage(7, configResponseInfo);
        }
        SFCdnResponseInfo faceResponseInfo = this.faceResponseInfo;
        if (faceResponseInfo != null) {
            codedOutputByteBufferNano.writeMessage(8, faceResponseInfo);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SFUploadPublishRequest parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SFUploadPublishRequest().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SFUploadPublishRequest mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag != 0) {
                // Tag 10 is field 1 (string); 16, 24 and 32 are fields 2 to 4 as varints; 42, 50,
                // 58 and 66 are fields 5 to 8 with wire type 2.
                if (readTag == 10) {
                    this.context = codedInputByteBufferNano.readString();
                } else if (readTag == 16) {
                    this.videoWidth = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 24) {
                    this.videoHeight = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 32) {
                    this.failureTimes = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 42) {
                    // An existing child is reused, so readMessage merges into it: a second field-5
                    // record updates the fields it carries and keeps the rest from the first.
                    if (this.coverResponseInfo == null) {
                        this.coverResponseInfo = new SFCdnResponseInfo();
                    }
                    codedInputByteBufferNano.readMessage(this.coverResponseInfo);
                } else if (readTag == 50) {
                    if (this.videoResponseInfo == null) {
                        this.videoResponseInfo = new SFCdnResponseInfo();
                    }
                    codedInputByteBufferNano.readMessage(this.videoResponseInfo);
                } else if (readTag == 58) {
                    if (this.configResponseInfo == null) {
                        this.configResponseInfo = new SFCdnResponseInfo();
                    }
                    codedInputByteBufferNano.readMessage(this.configResponseInfo);
                } else if (readTag == 66) {
                    if (this.faceResponseInfo == null) {
                        this.faceResponseInfo = new SFCdnResponseInfo();
                    }
                    codedInputByteBufferNano.readMessage(this.faceResponseInfo);
                } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                // Tag 0 means the input is exhausted, so the filled instance is returned.
                return this;
            }
        }
    }
}
