/*
 * Bundles a string id, a timestamp, an action code, a bucket string, four optional nested messages
 * and a repeated list of RecoUserParams, and converts them to and from the protobuf wire format.
 * Each nested message is written with its own length prefix, so sizing and writing must call into
 * the children in the same order. Parsing merges rather than replaces: repeated entries are
 * appended, and a nested message already present is read into. To get a fresh record, parse into a
 * new instance or call clear() first.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class OverseaPymkClientLog extends MessageNano {
    /**
     * Shared zero-length array returned by emptyArray(). It is created lazily under the library
     * lock and is volatile so that other threads see it.
     */
    private static volatile OverseaPymkClientLog[] _emptyArray;
    public int actionType;
    public String bucket;
    public ClickBTNAction clickBtnParams;
    public ClientInfo clientInfo;
    public RecoListParams listParams;
    public RepresentPhoto photoParams;
    public long time;
    public String userId;
    /**
     * Repeated field 6. Null slots are skipped when sizing and writing, so they disappear after a
     * round trip.
     */
    public RecoUserParams[] userParam;

    public OverseaPymkClientLog() {
        clear();
    }

    public static OverseaPymkClientLog[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new OverseaPymkClientLog[0];
                }
            }
        }
        return _emptyArray;
    }

    public static OverseaPymkClientLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new OverseaPymkClientLog(), data);
    }

    /**
     * Resets each nested message to null, meaning absent and not written, and resets userParam to
     * the shared empty array. Size and write also tolerate a null userParam.
     */
    public OverseaPymkClientLog clear() {
        this.userId = "";
        this.clientInfo = null;
        this.time = 0;
        this.actionType = 0;
        this.listParams = null;
        this.userParam = RecoUserParams.emptyArray();
        this.bucket = "";
        this.photoParams = null;
        this.clickBtnParams = null;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (!this.userId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.userId);
        }
        ClientInfo clientInfo = this.clientInfo;
        if (clientInfo != null) {
            // computeMessageSize adds the tag, the length varint and the child's own computed
            // size. This size is what the prefix written by writeMessage must match.
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, clientInfo);
        }
        long time = this.time;
        if (time != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(3, time);
        }
        int actionType = this.actionType;
        if (actionType != 0) {
            // computeInt32Size sign-extends, so a negative actionType would take 10 value bytes.
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(4, actionType);
        }
        RecoListParams recoListParams = this.listParams;
        if (recoListParams != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, recoListParams);
        }
        RecoUserParams[] userParams = this.userParam;
        if (userParams != null && userParams.length > 0) {
            int index = 0;
            while (true) {
                RecoUserParams[] currentUserParams = this.userParam;
                if (index >= currentUserParams.length) {
                    break;
                }
                // Each non-null entry counts as its own tag-6 message, matching the loop in
                // writeTo().
                RecoUserParams recoUserParams = currentUserParams[index];
                if (recoUserParams != null) {
                    computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(6, recoUserParams);
                }
                index++;
            }
        }
        if (!this.bucket.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(7, this.bucket);
        }
        RepresentPhoto representPhoto = this.photoParams;
        if (representPhoto != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(8, representPhoto);
        }
        ClickBTNAction clickBTNAction = this.clickBtnParams;
        return clickBTNAction != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(9, clickBTNAction) : computeSerializedSize;
    }

    /**
     * Writes fields 1 to 9 in ascending order under the same null and default checks used by
     * computeSerializedSize(), then appends the base class's output.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.userId.equals("")) {
            output.writeString(1, this.userId);
        }
        ClientInfo clientInfo = this.clientInfo;
        if (clientInfo != null) {
            output.writeMessage(2, clientInfo);
        }
        long time = this.time;
        if (time != 0) {
            output.writeUInt64(3, time);
        }
        int actionType = this.actionType;
        if (actionType != 0) {
            output.writeInt32(4, actionType);
        }
        RecoListParams recoListParams = this.listParams;
        if (recoListParams != null) {
            output.writeMessage(5, recoListParams);
        }
        RecoUserParams[] userParams = this.userParam;
        if (userParams != null && userParams.length > 0) {
            int index = 0;
            while (true) {
                RecoUserParams[] currentUserParams = this.userParam;
                if (index >= currentUserParams.length) {
                    break;
                }
                RecoUserParams recoUserParams = currentUserParams[index];
                if (recoUserParams != null) {
                    output.writeMessage(6, recoUserParams);
                }
                index++;
            }
        }
        if (!this.bucket.equals("")) {
            output.writeString(7, this.bucket);
        }
        RepresentPhoto representPhoto = this.photoParams;
        if (representPhoto != null) {
            output.writeMessage(8, representPhoto);
        }
        ClickBTNAction clickBTNAction = this.clickBtnParams;
        if (clickBTNAction != null) {
            output.writeMessage(9, clickBTNAction);
        }
        super.writeTo(output);
    }

    public static OverseaPymkClientLog parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new OverseaPymkClientLog().mergeFrom(input);
    }

    /**
     * Tags are the field number times 8 plus the wire type. 10, 18, 42, 50, 58, 66 and 74 are
     * fields 1, 2, 5, 6, 7, 8 and 9 length-delimited; 24 and 32 are fields 3 and 4 as varints.
     */
    public OverseaPymkClientLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 10) {
                this.userId = input.readString();
            } else if (tag == 18) {
                // Creates the child only when it is absent. A second field-2 occurrence merges
                // into the same ClientInfo, and its scalar values overwrite the earlier ones.
                if (this.clientInfo == null) {
                    this.clientInfo = new ClientInfo();
                }
                input.readMessage(this.clientInfo);
            } else if (tag == 24) {
                this.time = input.readUInt64();
            } else if (tag == 32) {
                // Stores only codes 0 to 12. Any other value is consumed and dropped, which leaves
                // actionType as it was.
                int readInt32 = input.readInt32();
                switch (readInt32) {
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
                        this.actionType = readInt32;
                        break;
                }
            } else if (tag == 42) {
                if (this.listParams == null) {
                    this.listParams = new RecoListParams();
                }
                input.readMessage(this.listParams);
            } else if (tag == 50) {
                // Counts the consecutive tag-50 entries so the array grows once. For example, 1
                // existing entry plus 2 incoming gives 3 slots, and slots 1 and 2 get new
                // messages.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                RecoUserParams[] oldUserParams = this.userParam;
                int length = oldUserParams == null ? 0 : oldUserParams.length;
                RecoUserParams[] newUserParams = new RecoUserParams[(arrayLength + length)];
                if (length != 0) {
                    System.arraycopy(oldUserParams, 0, newUserParams, 0, length);
                }
                while (length < newUserParams.length - 1) {
                    newUserParams[length] = new RecoUserParams();
                    input.readMessage(newUserParams[length]);
                    // Consumes the tag 50 between entries. The final entry is read after the loop,
                    // so the next field's tag is left for the outer readTag().
                    input.readTag();
                    length++;
                }
                newUserParams[length] = new RecoUserParams();
                input.readMessage(newUserParams[length]);
                this.userParam = newUserParams;
            } else if (tag == 58) {
                this.bucket = input.readString();
            } else if (tag == 66) {
                if (this.photoParams == null) {
                    this.photoParams = new RepresentPhoto();
                }
                input.readMessage(this.photoParams);
            } else if (tag != 74) {
                // Skips an unknown field. A false return ends the message at an end-group tag.
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                // Tag 74 is field 9 length-delimited. It merges into an existing ClickBTNAction if
                // one is present.
                if (this.clickBtnParams == null) {
                    this.clickBtnParams = new ClickBTNAction();
                }
                input.readMessage(this.clickBtnParams);
            }
        }
    }
}
