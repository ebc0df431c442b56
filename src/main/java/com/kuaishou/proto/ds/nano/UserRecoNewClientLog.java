/*
 * Carries one client log record and maps it to and from the protobuf wire format under field
 * numbers 1 to 10. The record holds scalar fields, nested messages and two lists of
 * RecoUserParams. clear resets scalars to zero or empty, message fields to null and lists to the
 * shared empty array, which the constructor relies on. computeSerializedSize and writeTo walk the
 * fields in the same order with the same skip conditions. mergeFrom reads tags until the input
 * ends, merging into nested messages that already exist and appending to lists rather than
 * replacing them.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class UserRecoNewClientLog extends MessageNano {
    /**
     * Shared zero-length array, lazily created under the library lock; volatile plus the double
     * null check publishes a single instance to all threads.
     */
    private static volatile UserRecoNewClientLog[] _emptyArray;
    public String userId;
    public DSUserRecoClientInfo dsUserRecoClientInfo;
    public long time;
    public int actionType;
    public RecoListParams listParams;
    public RecoUserParams[] showUserParams;
    public RecoUserParams[] followingUserParams;
    public RecoUserParams userParams;
    public RepresentPhoto photoParams;
    public ClickBTNAction clickBtnParams;

    public static UserRecoNewClientLog[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserRecoNewClientLog[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserRecoNewClientLog() {
        super();
        clear();
    }

    public static UserRecoNewClientLog parseFrom(final byte[] param) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserRecoNewClientLog(), param);
    }

    public UserRecoNewClientLog clear() {
        userId = "";
        dsUserRecoClientInfo = null;
        time = 0L;
        actionType = 0;
        listParams = null;
        // Lists start as the shared zero-length array, not null, so size and write loops see
        // length 0; mergeFrom still treats a null list as length 0.
        showUserParams = RecoUserParams.emptyArray();
        userParams = null;
        photoParams = null;
        clickBtnParams = null;
        followingUserParams = RecoUserParams.emptyArray();
        // -1 invalidates any cached serialized size so it is recomputed after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // userId must not be null here, since equals is called on it; clear and mergeFrom only
        // ever assign non-null strings.
        if (!userId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, userId);
        }

        if (dsUserRecoClientInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, dsUserRecoClientInfo);
        }

        if (time != 0L) {
            // time is encoded as an unsigned varint, so a negative long takes the full ten bytes.
            size += CodedOutputByteBufferNano.computeUInt64Size(3, time);
        }

        if (actionType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, actionType);
        }

        if (listParams != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, listParams);
        }

        // Each non-null element adds its own tagged, length-prefixed entry under field 6; null
        // elements are skipped here and in writeTo alike, so they drop out of the output.
        if (showUserParams != null && showUserParams.length > 0) {
            for (int i = 0; i < showUserParams.length; i++) {
                RecoUserParams value = showUserParams[i];
                if (value != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(6, value);
                }
            }
        }

        if (userParams != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, userParams);
        }

        if (photoParams != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, photoParams);
        }

        if (clickBtnParams != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, clickBtnParams);
        }

        // Same per-element rule as the field-6 list, under field 10.
        if (followingUserParams != null && followingUserParams.length > 0) {
            for (int i = 0; i < followingUserParams.length; i++) {
                RecoUserParams value = followingUserParams[i];
                if (value != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(10, value);
                }
            }
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!userId.equals("")) {
            output.writeString(1, userId);
        }

        if (dsUserRecoClientInfo != null) {
            output.writeMessage(2, dsUserRecoClientInfo);
        }

        if (time != 0L) {
            output.writeUInt64(3, time);
        }

        if (actionType != 0) {
            output.writeInt32(4, actionType);
        }

        if (listParams != null) {
            output.writeMessage(5, listParams);
        }

        // Elements go out as separate field-6 entries in array order, which is the order mergeFrom
        // appends them back.
        if (showUserParams != null && showUserParams.length > 0) {
            for (int i = 0; i < showUserParams.length; i++) {
                RecoUserParams value = showUserParams[i];
                if (value != null) {
                    output.writeMessage(6, value);
                }
            }
        }

        if (userParams != null) {
            output.writeMessage(7, userParams);
        }

        if (photoParams != null) {
            output.writeMessage(8, photoParams);
        }

        if (clickBtnParams != null) {
            output.writeMessage(9, clickBtnParams);
        }

        if (followingUserParams != null && followingUserParams.length > 0) {
            for (int i = 0; i < followingUserParams.length; i++) {
                RecoUserParams value = followingUserParams[i];
                if (value != null) {
                    output.writeMessage(10, value);
                }
            }
        }
        // Base-class output follows the known fields; computeSerializedSize counts it up front via
        // super, so the two totals agree.
        super.writeTo(output);
    }

    public static UserRecoNewClientLog parseFrom(final CodedInputByteBufferNano input) throws IOException {
        return new UserRecoNewClientLog().mergeFrom(input);
    }

    @Override
    public UserRecoNewClientLog mergeFrom(final CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0: {
                    return this;
                }
                case 10: {
                    userId = input.readString();
                    continue;
                }
                case 18: {
                    // A repeated field-2 entry merges into the existing instance instead of
                    // replacing it; fields 5, 7, 8 and 9 below follow the same rule.
                    if (dsUserRecoClientInfo == null) {
                        dsUserRecoClientInfo = new DSUserRecoClientInfo();
                    }
                    input.readMessage(dsUserRecoClientInfo);
                    continue;
                }
                case 24: {
                    time = input.readUInt64();
                    continue;
                }
                case 32: {
                    // Only action values 0 through 11 are stored; any other value is read and
                    // dropped, and actionType keeps what it had, e.g. a 12 leaves an earlier 3 in
                    // place.
                    int value = input.readInt32();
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
                        case 11: {
                            actionType = value;
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                }
                case 42: {
                    if (listParams == null) {
                        listParams = new RecoListParams();
                    }
                    input.readMessage(listParams);
                    continue;
                }
                case 50: {
                    // Counts how many field-6 entries follow back to back, starting with the
                    // current one, so the array is resized once for the whole run.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                    int i = showUserParams == null ? 0 : showUserParams.length;
                    // Example: with 2 elements already held and a run of 3 entries, newArray has
                    // length 5; indices 0 and 1 are copied and indices 2 to 4 are read.
                    final RecoUserParams[] newArray = new RecoUserParams[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(showUserParams, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new RecoUserParams();
                        input.readMessage(newArray[i]);
                        // Consumes the tag of the next entry in the counted run, so the following
                        // readMessage starts at that entry's payload.
                        input.readTag();
                    }
                    // The last entry is read without consuming a following tag, because the outer
                    // loop's readTag reads it next.
                    newArray[i] = new RecoUserParams();
                    input.readMessage(newArray[i]);
                    showUserParams = newArray;
                    continue;
                }
                case 58: {
                    if (userParams == null) {
                        userParams = new RecoUserParams();
                    }
                    input.readMessage(userParams);
                    continue;
                }
                case 66: {
                    if (photoParams == null) {
                        photoParams = new RepresentPhoto();
                    }
                    input.readMessage(photoParams);
                    continue;
                }
                case 74: {
                    if (clickBtnParams == null) {
                        clickBtnParams = new ClickBTNAction();
                    }
                    input.readMessage(clickBtnParams);
                    continue;
                }
                case 82: {
                    // The field-10 list grows by counted runs exactly like the field-6 list above,
                    // appending after any existing elements.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
                    int i = followingUserParams == null ? 0 : followingUserParams.length;
                    final RecoUserParams[] newArray = new RecoUserParams[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(followingUserParams, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new RecoUserParams();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new RecoUserParams();
                    input.readMessage(newArray[i]);
                    followingUserParams = newArray;
                    continue;
                }
                default: {
                    // Unknown tags are skipped; parsing returns early only when the skip reports
                    // an end-group marker.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    continue;
                }
            }
        }
    }
}
