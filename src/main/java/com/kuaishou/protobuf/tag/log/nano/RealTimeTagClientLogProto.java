/*
 * Defines nano protobuf messages for real-time tag logs. RealTimeTagClientLog wraps a timestamp
 * and exactly one of four payloads: a TagRealShowLog under fields 1 or 3, or a TagActionLog under
 * fields 2 or 4. Both payload kinds refer to tags through TagIdentityClient, either as a single
 * field or as a repeated list. Every message follows the same cycle: clear() sets defaults and
 * invalidates the cached size, computeSerializedSize() and writeTo() skip default-valued fields in
 * the same order, and mergeFrom() loops over tags until end of input, merging into existing nested
 * messages or arrays.
 */
package com.kuaishou.protobuf.tag.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RealTimeTagClientLogProto {

    /**
     * Source-only int constants for TagActionLog.actionType. TagActionLog.mergeFrom accepts
     * exactly the values 0 to 3 listed here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TagActionType {
        public static final int MORE_TAG_BUTTON_CLICK = 3;
        public static final int PHOTO_CLICK = 2;
        public static final int TAG_ACTION_TYPE_UNKNOWN = 0;
        public static final int TAG_CLICK = 1;
    }

    /**
     * Envelope message whose payload fields form a oneof. logCase_ holds the field number that
     * log_ belongs to, and 0 means no payload is set.
     */
    public static final class RealTimeTagClientLog extends MessageNano {
        public static final int TAG_LIST_ACTION_FIELD_NUMBER = 4;
        public static final int TAG_LIST_REAL_SHOW_FIELD_NUMBER = 3;
        public static final int TAG_NAVI_ACTION_FIELD_NUMBER = 2;
        public static final int TAG_NAVI_REAL_SHOW_FIELD_NUMBER = 1;
        private static volatile RealTimeTagClientLog[] _emptyArray;
        public long clientTimestampMs;
        /**
         * Cast to TagRealShowLog for cases 1 and 3 and to TagActionLog for cases 2 and 4. It must
         * change together with logCase_, as the setters, clearLog and mergeFrom do.
         */
        private Object log_;
        private int logCase_;

        public RealTimeTagClientLog() {
            this.logCase_ = 0;
            clear();
        }

        public static RealTimeTagClientLog[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new RealTimeTagClientLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Both parseFrom overloads start from a fresh cleared instance. The byte[] form throws
         * InvalidProtocolBufferNanoException on malformed bytes.
         */
        public static RealTimeTagClientLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new RealTimeTagClientLog(), data);
        }

        public static RealTimeTagClientLog parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new RealTimeTagClientLog().mergeFrom(input);
        }

        /**
         * Returns 1 to 4 for the payload field that is set, or 0 when there is none. Each has*
         * method compares this value with one number.
         */
        public int getLogCase() {
            return this.logCase_;
        }

        public RealTimeTagClientLog clear() {
            this.clientTimestampMs = 0;
            // Drops the payload and resets the case in one step, so a cleared message reports case
            // 0 and every getter returns null.
            clearLog();
            this.cachedSize = -1;
            return this;
        }

        public RealTimeTagClientLog clearLog() {
            this.logCase_ = 0;
            this.log_ = null;
            return this;
        }

        public boolean hasTagNaviRealShow() {
            return this.logCase_ == 1;
        }

        /**
         * Returns null rather than throwing when another case, or no case, is set. Cases 1 and 3
         * hold the same type, so only the case number tells them apart.
         */
        public TagRealShowLog getTagNaviRealShow() {
            if (this.logCase_ == 1) {
                return (TagRealShowLog) this.log_;
            }
            return null;
        }

        /**
         * A null value throws NullPointerException and leaves the old payload in place. A non-null
         * value replaces whatever payload another case held.
         */
        public RealTimeTagClientLog setTagNaviRealShow(TagRealShowLog value) {
            if (value != null) {
                this.logCase_ = 1;
                this.log_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        public boolean hasTagNaviAction() {
            return this.logCase_ == 2;
        }

        public TagActionLog getTagNaviAction() {
            if (this.logCase_ == 2) {
                return (TagActionLog) this.log_;
            }
            return null;
        }

        public RealTimeTagClientLog setTagNaviAction(TagActionLog value) {
            if (value != null) {
                this.logCase_ = 2;
                this.log_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        public boolean hasTagListRealShow() {
            return this.logCase_ == 3;
        }

        public TagRealShowLog getTagListRealShow() {
            if (this.logCase_ == 3) {
                return (TagRealShowLog) this.log_;
            }
            return null;
        }

        public RealTimeTagClientLog setTagListRealShow(TagRealShowLog value) {
            if (value != null) {
                this.logCase_ = 3;
                this.log_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        public boolean hasTagListAction() {
            return this.logCase_ == 4;
        }

        public TagActionLog getTagListAction() {
            if (this.logCase_ == 4) {
                return (TagActionLog) this.log_;
            }
            return null;
        }

        public RealTimeTagClientLog setTagListAction(TagActionLog value) {
            if (value != null) {
                this.logCase_ = 4;
                this.log_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // At most one of these branches matches, so exactly one payload at most is counted.
            // The timestamp uses field 7 and is omitted when it is zero.
            if (this.logCase_ == 1) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, (MessageNano) this.log_);
            }
            if (this.logCase_ == 2) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.log_);
            }
            if (this.logCase_ == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.log_);
            }
            if (this.logCase_ == 4) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.log_);
            }
            long timestamp = this.clientTimestampMs;
            if (timestamp != 0) {
                return size + CodedOutputByteBufferNano.computeUInt64Size(7, timestamp);
            }
            return size;
        }

        /**
         * Writes in the same order and under the same conditions as computeSerializedSize: the
         * payload for the current case first, then the timestamp if non-zero.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.logCase_ == 1) {
                output.writeMessage(1, (MessageNano) this.log_);
            }
            if (this.logCase_ == 2) {
                output.writeMessage(2, (MessageNano) this.log_);
            }
            if (this.logCase_ == 3) {
                output.writeMessage(3, (MessageNano) this.log_);
            }
            if (this.logCase_ == 4) {
                output.writeMessage(4, (MessageNano) this.log_);
            }
            long timestamp = this.clientTimestampMs;
            if (timestamp != 0) {
                output.writeUInt64(7, timestamp);
            }
            super.writeTo(output);
        }

        public RealTimeTagClientLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 10, 18, 26 and 34 are fields 1 to 4 with wire type 2. When the case already
                // matches, the existing payload is reused, so repeated occurrences of one field
                // merge into a single message. A different case discards the old payload for a new
                // one. The case number is set only after readMessage returns.
                if (tag == 10) {
                    if (this.logCase_ != 1) {
                        this.log_ = new TagRealShowLog();
                    }
                    input.readMessage((MessageNano) this.log_);
                    this.logCase_ = 1;
                } else if (tag == 18) {
                    if (this.logCase_ != 2) {
                        this.log_ = new TagActionLog();
                    }
                    input.readMessage((MessageNano) this.log_);
                    this.logCase_ = 2;
                } else if (tag == 26) {
                    if (this.logCase_ != 3) {
                        this.log_ = new TagRealShowLog();
                    }
                    input.readMessage((MessageNano) this.log_);
                    this.logCase_ = 3;
                } else if (tag == 34) {
                    if (this.logCase_ != 4) {
                        this.log_ = new TagActionLog();
                    }
                    input.readMessage((MessageNano) this.log_);
                    this.logCase_ = 4;
                } else if (tag == 56) {
                    this.clientTimestampMs = input.readUInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /**
     * One tag action record made of a session id, an action type from TagActionType, and an
     * optional TagIdentityClient under field 3.
     */
    public static final class TagActionLog extends MessageNano {
        private static volatile TagActionLog[] _emptyArray;
        public int actionType;
        public String sessionId;
        public TagIdentityClient tag;

        public TagActionLog() {
            clear();
        }

        public static TagActionLog[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TagActionLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static TagActionLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TagActionLog(), data);
        }

        public static TagActionLog parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TagActionLog().mergeFrom(input);
        }

        public TagActionLog clear() {
            this.sessionId = "";
            this.actionType = 0;
            this.tag = null;
            this.cachedSize = -1;
            return this;
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
            }
            // An actionType of zero and a null tag are omitted here and in writeTo, so a cleared
            // message contributes nothing beyond what the base class reports.
            int actionTypeValue = this.actionType;
            if (actionTypeValue != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, actionTypeValue);
            }
            TagIdentityClient tagIdentityClient = this.tag;
            if (tagIdentityClient != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(3, tagIdentityClient);
            }
            return size;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            int actionTypeValue = this.actionType;
            if (actionTypeValue != 0) {
                output.writeInt32(2, actionTypeValue);
            }
            TagIdentityClient tagIdentityClient = this.tag;
            if (tagIdentityClient != null) {
                output.writeMessage(3, tagIdentityClient);
            }
            super.writeTo(output);
        }

        public TagActionLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 10 is field 1 (string), tag 16 is field 2 as a varint (2<<3|0), and tag 26
                // is field 3 as a nested message.
                if (tag != 10) {
                    if (tag != 16) {
                        if (tag != 26) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else if (this.tag == null) {
                            this.tag = new TagIdentityClient();
                            input.readMessage(this.tag);
                        } else {
                            input.readMessage(this.tag);
                        }
                    } else {
                        // Values outside 0 to 3 are dropped and the previous actionType is kept.
                        // For example, reading 5 into a freshly cleared message leaves actionType
                        // at 0.
                        int value = input.readInt32();
                        if (value == 0 || value == 1 || value == 2 || value == 3) {
                            this.actionType = value;
                        }
                    }
                } else {
                    this.sessionId = input.readString();
                }
            }
        }
    }

    /**
     * Identifies one tag with a numeric type and a string id. It also carries a repeated list of
     * photo id strings under field 3.
     */
    public static final class TagIdentityClient extends MessageNano {
        private static volatile TagIdentityClient[] _emptyArray;
        public String id;
        public String[] photoId;
        public int type;

        public TagIdentityClient() {
            clear();
        }

        public static TagIdentityClient[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TagIdentityClient[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static TagIdentityClient parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TagIdentityClient(), data);
        }

        public static TagIdentityClient parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TagIdentityClient().mergeFrom(input);
        }

        public TagIdentityClient clear() {
            this.type = 0;
            this.id = "";
            // Starts from the library's shared empty String array, so the size and write loops see
            // a zero-length list rather than null.
            this.photoId = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            int typeValue = this.type;
            if (typeValue != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, typeValue);
            }
            if (!this.id.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.id);
            }
            // A null or empty list adds nothing.
            String[] photoIds = this.photoId;
            if (photoIds == null || photoIds.length <= 0) {
                return size;
            }
            int dataCount = 0;
            int dataSize = 0;
            int index = 0;
            while (true) {
                String[] currentPhotoIds = this.photoId;
                if (index >= currentPhotoIds.length) {
                    // String bodies are summed without tags, then one byte per non-null element is
                    // added, because tag 26 fits in a single varint byte. For example, "ab" and
                    // "c" give (1+2)+(1+1)=5, plus 2 tag bytes, for 7.
                    return size + dataSize + (dataCount * 1);
                }
                String element = currentPhotoIds[index];
                if (element != null) {
                    dataCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
                index++;
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int typeValue = this.type;
            if (typeValue != 0) {
                output.writeInt32(1, typeValue);
            }
            if (!this.id.equals("")) {
                output.writeString(2, this.id);
            }
            // Each non-null photo id is written as its own field-3 entry, not packed, and nulls
            // are skipped to match the one-byte-per-element count in computeSerializedSize.
            String[] photoIds = this.photoId;
            if (photoIds != null && photoIds.length > 0) {
                int index = 0;
                while (true) {
                    String[] currentPhotoIds = this.photoId;
                    if (index >= currentPhotoIds.length) {
                        break;
                    }
                    String element = currentPhotoIds[index];
                    if (element != null) {
                        output.writeString(3, element);
                    }
                    index++;
                }
            }
            super.writeTo(output);
        }

        public TagIdentityClient mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag != 0) {
                    if (tag != 8) {
                        if (tag != 18) {
                            if (tag != 26) {
                                if (!WireFormatNano.parseUnknownField(input, tag)) {
                                    return this;
                                }
                            } else {
                                // Same in-a-row read as the other repeated fields. For example, 1
                                // held id and 2 incoming make an array of 3. Slot 1 is read and
                                // followed by readTag, then slot 2 is read last while the outer
                                // loop takes the next tag.
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                                String[] oldPhotoIds = this.photoId;
                                int index = oldPhotoIds == null ? 0 : oldPhotoIds.length;
                                String[] newArray = new String[(arrayLength + index)];
                                if (index != 0) {
                                    System.arraycopy(oldPhotoIds, 0, newArray, 0, index);
                                }
                                while (index < newArray.length - 1) {
                                    newArray[index] = input.readString();
                                    input.readTag();
                                    index++;
                                }
                                newArray[index] = input.readString();
                                this.photoId = newArray;
                            }
                        } else {
                            this.id = input.readString();
                        }
                    } else {
                        // type accepts only 0, 1, 128 to 135, 256, 384, 512 and 65536. Any other
                        // value leaves the current type unchanged. Values of 256 and above are
                        // stored by the first check and then match no case in the switch below.
                        int value = input.readInt32();
                        if (value != 0) {
                            if (value != 1) {
                                if (value == 256 || value == 384 || value == 512 || value == 65536) {
                                    this.type = value;
                                }
                                switch (value) {
                                    case 128:
                                    case 129:
                                    case 130:
                                    case 131:
                                    case 132:
                                    case 133:
                                    case 134:
                                    case 135:
                                        this.type = value;
                                        break;
                                }
                            } else {
                                this.type = value;
                            }
                        } else {
                            this.type = value;
                        }
                    }
                } else {
                    return this;
                }
            }
        }
    }

    /**
     * Record of shown tags: a session id under field 1 and a list of TagIdentityClient messages
     * under field 2.
     */
    public static final class TagRealShowLog extends MessageNano {
        private static volatile TagRealShowLog[] _emptyArray;
        public String sessionId;
        public TagIdentityClient[] tagIdentity;

        public TagRealShowLog() {
            clear();
        }

        public static TagRealShowLog[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new TagRealShowLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static TagRealShowLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new TagRealShowLog(), data);
        }

        public static TagRealShowLog parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new TagRealShowLog().mergeFrom(input);
        }

        public TagRealShowLog clear() {
            this.sessionId = "";
            // The default list is the shared zero-length TagIdentityClient array, so both the size
            // loop and the write loop return early on a cleared message.
            this.tagIdentity = TagIdentityClient.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.sessionId);
            }
            TagIdentityClient[] identities = this.tagIdentity;
            if (identities == null || identities.length <= 0) {
                return size;
            }
            int i = 0;
            while (true) {
                TagIdentityClient[] currentIdentities = this.tagIdentity;
                if (i >= currentIdentities.length) {
                    return size;
                }
                TagIdentityClient element = currentIdentities[i];
                // Null elements are skipped here and in writeTo, so they neither add size nor
                // produce output.
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
                i++;
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            TagIdentityClient[] identities = this.tagIdentity;
            if (identities != null && identities.length > 0) {
                int i = 0;
                while (true) {
                    TagIdentityClient[] currentIdentities = this.tagIdentity;
                    if (i >= currentIdentities.length) {
                        break;
                    }
                    TagIdentityClient element = currentIdentities[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                    i++;
                }
            }
            super.writeTo(output);
        }

        public TagRealShowLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    this.sessionId = input.readString();
                } else if (tag != 18) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    // Reads the run of consecutive field-2 entries into an array grown by that
                    // count and appends them after the identities already held. Every element
                    // except the last is followed by readTag, because the outer loop consumes the
                    // tag after the final one.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    TagIdentityClient[] oldIdentities = this.tagIdentity;
                    int index = oldIdentities == null ? 0 : oldIdentities.length;
                    TagIdentityClient[] newArray = new TagIdentityClient[(arrayLength + index)];
                    if (index != 0) {
                        System.arraycopy(oldIdentities, 0, newArray, 0, index);
                    }
                    while (index < newArray.length - 1) {
                        newArray[index] = new TagIdentityClient();
                        input.readMessage(newArray[index]);
                        input.readTag();
                        index++;
                    }
                    newArray[index] = new TagIdentityClient();
                    input.readMessage(newArray[index]);
                    this.tagIdentity = newArray;
                }
            }
        }
    }
}
