/*
 * Groups an int source code with up to five nested parameter messages in fields 2 to 6, one of
 * them a PhotoParam, and converts the group to and from protobuf nano wire bytes.
 * computeSerializedSize and writeTo emit source only when it is nonzero and each nested message
 * only when it is non-null, in the same field order. mergeFrom keeps source only for codes 0 to
 * 17. It merges repeated occurrences of a nested message into the existing object instead of
 * replacing it.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ProfileOriginSourceParam extends MessageNano {
    private static volatile ProfileOriginSourceParam[] _emptyArray;
    public LiveStreamParam liveStreamParam;
    public OtherSourceParam otherSourceParam;
    public PhotoParam photoParam;
    public PymkParam pymkParam;
    /**
     * mergeFrom stores only values from 0 to 17, while writeTo encodes whatever value is held.
     */
    public int source;
    public UserSearchParam userSearchParam;

    public ProfileOriginSourceParam() {
        clear();
    }

    public static ProfileOriginSourceParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ProfileOriginSourceParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public static ProfileOriginSourceParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ProfileOriginSourceParam(), data);
    }

    public static ProfileOriginSourceParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ProfileOriginSourceParam().mergeFrom(input);
    }

    /**
     * Every nested message is dropped to null, which is how absence is expressed. That is why the
     * size and write paths test for null instead of comparing with defaults.
     */
    public ProfileOriginSourceParam clear() {
        this.source = 0;
        this.liveStreamParam = null;
        this.photoParam = null;
        this.userSearchParam = null;
        this.pymkParam = null;
        this.otherSourceParam = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.source != 0) {
            // Encoded as a signed int32 varint. A value of 5 costs one tag byte plus one value
            // byte, 2 bytes, while a negative value takes ten value bytes.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.source);
        }
        if (this.liveStreamParam != null) {
            // A nested size counts the tag, a length varint and the child's own serialized size,
            // which the child computes and caches.
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.liveStreamParam);
        }
        if (this.photoParam != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.photoParam);
        }
        if (this.userSearchParam != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.userSearchParam);
        }
        if (this.pymkParam != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.pymkParam);
        }
        if (this.otherSourceParam != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(6, this.otherSourceParam);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // The field order matches computeSerializedSize, so the size computed earlier agrees with
        // the bytes written here.
        if (this.source != 0) {
            output.writeInt32(1, this.source);
        }
        if (this.liveStreamParam != null) {
            output.writeMessage(2, this.liveStreamParam);
        }
        if (this.photoParam != null) {
            output.writeMessage(3, this.photoParam);
        }
        if (this.userSearchParam != null) {
            output.writeMessage(4, this.userSearchParam);
        }
        if (this.pymkParam != null) {
            output.writeMessage(5, this.pymkParam);
        }
        if (this.otherSourceParam != null) {
            output.writeMessage(6, this.otherSourceParam);
        }
        super.writeTo(output);
    }

    @Override
    public ProfileOriginSourceParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 8) {
                    int value = input.readInt32();
                    // A code outside 0 to 17 is read and dropped, so an input of 18 leaves source
                    // at whatever it held before.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            this.source = value;
                            break;
                        default:
                            break;
                    }
                } else if (tag == 18) {
                    // The child is created only when first seen. Later occurrences of field 2 in
                    // the same input merge into it field by field, and fields 3 to 6 behave the
                    // same way.
                    if (this.liveStreamParam == null) {
                        this.liveStreamParam = new LiveStreamParam();
                    }
                    // readMessage limits reading to the child's length prefix, so the child's
                    // mergeFrom sees the end of its own bytes as tag 0 and stops there.
                    input.readMessage(this.liveStreamParam);
                } else if (tag == 26) {
                    if (this.photoParam == null) {
                        this.photoParam = new PhotoParam();
                    }
                    input.readMessage(this.photoParam);
                } else if (tag == 34) {
                    if (this.userSearchParam == null) {
                        this.userSearchParam = new UserSearchParam();
                    }
                    input.readMessage(this.userSearchParam);
                } else if (tag == 42) {
                    if (this.pymkParam == null) {
                        this.pymkParam = new PymkParam();
                    }
                    input.readMessage(this.pymkParam);
                } else if (tag == 50) {
                    if (this.otherSourceParam == null) {
                        this.otherSourceParam = new OtherSourceParam();
                    }
                    input.readMessage(this.otherSourceParam);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }
}
