/*
 * Records one response as six protobuf fields: three unsigned varints (responseCode, cost,
 * clientErrCode), two strings (responseContent, clientErrMsg) and a string-to-string map
 * (responseHeader). writeTo emits them in field-number order 1 to 6 and skips zeros, empty strings
 * and a null map. computeSerializedSize repeats exactly those tests so the size matches the bytes
 * written. mergeFrom fills the map lazily: it stays null until the first entry arrives, and each
 * tag-34 record adds or replaces one key.
 */
package com.kuaishou.sf2018.upload.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

public final class SFCdnResponseInfo extends MessageNano {
    private static volatile SFCdnResponseInfo[] _emptyArray;
    public int clientErrCode;
    public String clientErrMsg;
    public int cost;
    public int responseCode;
    public String responseContent;
    /**
     * null means no headers; clear resets it to null rather than to an empty map, and an empty
     * non-null map still encodes to nothing.
     */
    public Map<String, String> responseHeader;

    public SFCdnResponseInfo() {
        clear();
    }

    public static SFCdnResponseInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SFCdnResponseInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public static SFCdnResponseInfo parseFrom(byte[] bytes) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SFCdnResponseInfo(), bytes);
    }

    public SFCdnResponseInfo clear() {
        this.responseCode = 0;
        this.responseContent = "";
        this.cost = 0;
        this.responseHeader = null;
        this.clientErrCode = 0;
        this.clientErrMsg = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        int responseCode = this.responseCode;
        if (responseCode != 0) {
            // uint32 encodes the int's bits as unsigned: responseCode 200 needs a two-byte varint
            // plus the one-byte tag, so 3 bytes, and a negative int would take a five-byte varint.
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(1, responseCode);
        }
        if (!this.responseContent.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.responseContent);
        }
        int cost = this.cost;
        if (cost != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(3, cost);
        }
        Map<String, String> map = this.responseHeader;
        if (map != null) {
            // Each map entry is its own field-4 record, holding the key as field 1 and the value
            // as field 2; 9 is the descriptor type code for string, used for both key and value.
            computeSerializedSize += InternalNano.computeMapFieldSize(map, 4, 9, 9);
        }
        int clientErrCode = this.clientErrCode;
        if (clientErrCode != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt32Size(5, clientErrCode);
        }
        return !this.clientErrMsg.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(6, this.clientErrMsg) : computeSerializedSize;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        int responseCode = this.responseCode;
        if (responseCode != 0) {
            codedOutputByteBufferNano.writeUInt32(1, responseCode);
        }
        if (!this.responseContent.equals("")) {
            codedOutputByteBufferNano.writeString(2, this.responseContent);
        }
        int cost = this.cost;
        if (cost != 0) {
            codedOutputByteBufferNano.writeUInt32(3, cost);
        }
        Map<String, String> map = this.responseHeader;
        if (map != null) {
            InternalNano.serializeMapField(codedOutputByteBufferNano, map, 4, 9, 9);
        }
        int clientErrCode = this.clientErrCode;
        if (clientErrCode != 0) {
            codedOutputByteBufferNano.writeUInt32(5, clientErrCode);
        }
        if (!this.clientErrMsg.equals("")) {
            codedOutputByteBufferNano.writeString(6, this.clientErrMsg);
        }
        super.writeTo(codedOutputByteBufferNano);
    }

    public static SFCdnResponseInfo parseFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        return new SFCdnResponseInfo().mergeFrom(codedInputByteBufferNano);
    }

    @Override
    public SFCdnResponseInfo mergeFrom(CodedInputByteBufferNano codedInputByteBufferNano) throws IOException {
        // Fetched once per call and passed to mergeMapEntry, which uses it to create the map when
        // the first entry arrives while responseHeader is still null.
        MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
        while (true) {
            int readTag = codedInputByteBufferNano.readTag();
            if (readTag != 0) {
                // Tags 8, 24 and 40 are fields 1, 3 and 5 with wire type 0 (varint); 18 and 50 are
                // the string fields 2 and 6.
                if (readTag == 8) {
                    this.responseCode = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 18) {
                    this.responseContent = codedInputByteBufferNano.readString();
                } else if (readTag == 24) {
                    this.cost = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 34) {
                    // 34 is field 4 with wire type 2. Inside each entry the key and value tags are
                    // 10 and 18. null is passed as the value instance, which the library needs
                    // only for message-typed values.
                    this.responseHeader = InternalNano.mergeMapEntry(codedInputByteBufferNano, this.responseHeader, mapFactory, 9, 9, null, 10, 18);
                } else if (readTag == 40) {
                    this.clientErrCode = codedInputByteBufferNano.readUInt32();
                } else if (readTag == 50) {
                    this.clientErrMsg = codedInputByteBufferNano.readString();
                } else if (!WireFormatNano.parseUnknownField(codedInputByteBufferNano, readTag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
