/*
 * Holds a text field and a list of Participant messages, and converts them to and from the
 * protobuf nano wire format. The constructor calls clear() to set defaults.
 * computeSerializedSize() and writeTo() must agree on which fields are emitted and in what order.
 * mergeFrom() reads tags until the input ends and appends incoming participants to any already
 * held. Fields left at their default, an empty string or an empty array, are not written.
 */
package com.kuaishou.protobuf.signal.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class UpdateParticipantList extends MessageNano {
    /**
     * Shared zero-length array built on the first emptyArray() call. The volatile field plus the
     * shared lock make this double-checked creation hand other threads a fully built array.
     */
    private static volatile UpdateParticipantList[] _emptyArray;
    public String msg;
    public Participant[] participant;

    public UpdateParticipantList() {
        clear();
    }

    public static UpdateParticipantList[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UpdateParticipantList[0];
                }
            }
        }
        return _emptyArray;
    }

    /**
     * Starts from a fresh cleared instance. MessageNano.mergeFrom throws
     * InvalidProtocolBufferNanoException when the bytes are malformed.
     */
    public static UpdateParticipantList parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UpdateParticipantList(), data);
    }

    public UpdateParticipantList clear() {
        this.participant = Participant.emptyArray();
        this.msg = "";
        // A value of -1 marks any previously computed size as stale, so the next size request
        // recomputes it after the reset.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        Participant[] participants = this.participant;
        // Null slots are skipped here and in writeTo, so the counted size and the written bytes
        // stay equal.
        if (participants != null && participants.length > 0) {
            int i = 0;
            while (true) {
                Participant[] currentParticipants = this.participant;
                if (i >= currentParticipants.length) {
                    break;
                }
                Participant element = currentParticipants[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
                i++;
            }
        }
        // Field 2 is counted only when non-empty, matching the check in writeTo.
        return !this.msg.equals("") ? size + CodedOutputByteBufferNano.computeStringSize(2, this.msg) : size;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        Participant[] participants = this.participant;
        if (participants != null && participants.length > 0) {
            int i = 0;
            while (true) {
                Participant[] currentParticipants = this.participant;
                if (i >= currentParticipants.length) {
                    break;
                }
                Participant element = currentParticipants[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
                i++;
            }
        }
        if (!this.msg.equals("")) {
            output.writeString(2, this.msg);
        }
        super.writeTo(output);
    }

    public static UpdateParticipantList parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UpdateParticipantList().mergeFrom(input);
    }

    public UpdateParticipantList mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 with wire type 2 (1<<3|2), and tag 18 is field 2 with wire type 2.
            // Other tags are skipped, and when parseUnknownField returns false the parse stops and
            // returns what has been read so far.
            if (tag != 10) {
                if (tag != 18) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.msg = input.readString();
                }
            } else {
                // Counts how many field-1 entries follow in a row so they are read in one pass.
                // For example, with 2 participants held and 3 incoming, the new array has 5 slots.
                // Slots 2 and 3 are each read and followed by readTag to consume the next entry's
                // tag. Slot 4 is read last, without readTag, because the outer loop reads the tag
                // that follows.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                Participant[] oldParticipants = this.participant;
                int index = oldParticipants == null ? 0 : oldParticipants.length;
                Participant[] newParticipants = new Participant[(arrayLength + index)];
                if (index != 0) {
                    System.arraycopy(oldParticipants, 0, newParticipants, 0, index);
                }
                while (index < newParticipants.length - 1) {
                    newParticipants[index] = new Participant();
                    input.readMessage(newParticipants[index]);
                    input.readTag();
                    index++;
                }
                newParticipants[index] = new Participant();
                input.readMessage(newParticipants[index]);
                this.participant = newParticipants;
            }
        }
    }
}
